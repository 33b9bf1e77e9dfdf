/*
 * Mirrors an Animatable's current float into a MutableState on each call, matching the per-frame
 * block shape that Animatable.animateTo accepts.
 */
package app.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState

internal class AnimateToStateLambda(private val state: MutableState<Float>) : (Animatable<Float, AnimationVector1D>) -> Unit {
    override fun invoke(v: Animatable<Float, AnimationVector1D>) { state.value = v.value }
}
