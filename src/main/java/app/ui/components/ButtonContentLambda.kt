/*
 * Renders a button's content as a centered box holding the label text and, only when count exceeds
 * one, a circular badge. Emphasis raises the text size and the horizontal padding, and colors
 * arrive as packed Long values turned into Color.
 */
package app.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class ButtonContentLambda(
    private val padding: Float,
    private val emphasized: Boolean,
    private val count: Int?,
    private val containerColor: Long,
    private val label: String,
    private val contentColor: Long,
    private val index: Int,
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(scope: RowScope) {
        Box(contentAlignment = Alignment.Center) {
            // Emphasis adds 10 instead of 5, so padding 8 gives 18dp when emphasized and 13dp
            // otherwise.
            val hPadding = (padding + if (emphasized) 10f else 5f).dp
            val textContent: @Composable () -> Unit = {
                PaddedTextContent(hPadding, padding.dp, (if (emphasized) 20 else 17).sp, label, Color(contentColor))()
            }
            textContent()
            // A null count or a count of 0 or 1 shows no badge.
            if (count != null && count > 1) {
                // Number of parts the count's text splits into on an empty delimiter
                val badgePadding = count.toString().split("").size
                SubcomposeMeasure(viewToMeasure = textContent) {
                    // For count 12, splitting on an empty delimiter gives an empty part, then "1"
                    // and "2", then another empty part, so badgePadding is 4.
                    CircleBadgeText(count, emphasized, MaterialTheme.colors.background, badgePadding)(it)
                }
            }
        }
    }
}
