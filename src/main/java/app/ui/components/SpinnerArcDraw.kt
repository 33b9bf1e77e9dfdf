/*
 * Draws one frame of a circular progress arc for a DrawScope lambda, reading progress.value on
 * each draw so the sweep follows the animation.
 */
package app.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

class SpinnerArcDraw(
    private val color: Color,
    private val progress: Animatable<Float, AnimationVector1D>,
    private val strokeWidth: Float,
    private val size: Float,
) : (DrawScope) -> Unit {

    override fun invoke(scope: DrawScope) {
        // Progress 0.25 sweeps 90 degrees clockwise, starting from the top at -90.
        val sweepAngle = 360f * progress.value
        val center = scope.center
        val topLeft = Offset(
            x = center.x + strokeWidth - (size / 2),
            y = center.y + strokeWidth - (size / 2)
        )
        // The arc is inset by strokeWidth inside a size-wide square centered on the canvas. Size
        // 100 with stroke 4 gives bounds of 92 starting 46 left of center.
        val arcSize = size - strokeWidth * 2

        scope.drawArc(
            color = color,
            startAngle = -90f,
            sweepAngle = sweepAngle,
            useCenter = false,
            topLeft = topLeft,
            size = Size(arcSize, arcSize),
            style = Stroke(width = strokeWidth)
        )
    }
}
