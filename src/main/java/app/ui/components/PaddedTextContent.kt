/*
 * Composable no-argument callable that shows bold padded text. Its font size is passed through
 * scaleTextSize, and its letter spacing comes from adaptiveLetterSpacing.
 */
package app.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

internal class PaddedTextContent(
    private val horizontalPadding: Dp,
    private val verticalPadding: Dp,
    private val fontSize: TextUnit,
    private val text: String,
    private val color: Color,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The padding is applied outside the text, so it adds to the measured size: 8.dp
        // horizontal padding around 40.dp of text gives 56.dp of width.
        Text(
            text,
            modifier = Modifier.padding(horizontal = horizontalPadding, vertical = verticalPadding),
            color = color,
            fontSize = scaleTextSize(fontSize),
            fontWeight = FontWeight.Bold,
            letterSpacing = adaptiveLetterSpacing()
        )
    }
}
