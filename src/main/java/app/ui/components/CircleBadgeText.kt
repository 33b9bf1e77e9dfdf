/*
 * Composable callable that shows an optional number as a badge: text in the theme's
 * secondaryVariant colour over a circle in textColor. The label width is passed in when it is
 * called, so the badge can be placed relative to a label measured elsewhere.
 */
package app.ui.components

import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class CircleBadgeText(
    private val label: Int?,
    private val large: Boolean,
    private val textColor: Color,
    private val padding: Int,
) : @Composable (Dp) -> Unit {
    /**
     * Offsets the badge right of the label centre: for a 100.dp wide label, 85.dp when large,
     * 75.dp otherwise.
     */
    @Composable
    override fun invoke(labelWidth: Dp) {
        // remember, keyed on textColor, keeps one drawer per colour across recompositions. Padding
        // comes after drawBehind in the chain, so the circle is sized from the padded area, not
        // just the glyphs. The base font size is 16.sp when large and 12.sp otherwise, and it is
        // passed through scaleTextSize.
        Text(
            text = label.toString(),
            modifier = Modifier
                .offset(x = labelWidth / 2 + if (large) 35.dp else 25.dp)
                .drawBehind(remember(textColor) { CircleBackdropDrawer(textColor) })
                .padding(padding.dp),
            color = MaterialTheme.colors.secondaryVariant,
            fontSize = scaleTextSize(if (large) 16.sp else 12.sp)
        )
    }
}
