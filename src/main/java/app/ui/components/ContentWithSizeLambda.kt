/*
 * Adapts a Dp-taking composable into a no-argument one, converting the stored Float size to dp on
 * each call.
 */
package app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal class ContentWithSizeLambda(
    private val content: @Composable (Dp) -> Unit,
    private val size: Float,
) : @Composable () -> Unit {
    @Composable override fun invoke() { content(size.dp) }
}
