/*
 * Fills a circle centred in the draw area with radius maxDimension / 1.8, so a 36×20 area gets
 * radius 20.
 */
package app.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

internal class CircleBackdropDrawer(private val color: Color) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        scope.drawCircle(color, radius = scope.size.maxDimension / 1.8f)
    }
}
