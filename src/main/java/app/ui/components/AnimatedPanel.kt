/*
 * Two AnimatedVisibility wrappers for panels. The first fades content in and out and is driven by
 * a plain Boolean. The second slides content vertically and is driven by a MutableTransitionState
 * that the caller owns. The slide offsets come from the SlideInOffset and SlideOutOffset
 * singletons, which both return the full height, so the content enters from the bottom and leaves
 * toward it.
 */
package app.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Fade in/out wrapper for panels.
 */
@Composable
internal fun AnimatedPanel(
    visible: Boolean,
    duration: Int = 200,
    modifier: Modifier = Modifier,
    content: @Composable AnimatedVisibilityScope.() -> Unit,
) {
    // Enter and exit share one tween length in milliseconds, so with the default 200 both the
    // fade-in and the fade-out take 200 ms.
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn(animationSpec = tween(duration)),
        exit = fadeOut(animationSpec = tween(duration)),
        content = { content() },
    )
}

/**
 * Vertically sliding animated panel.
 * Slides in from the bottom, slides out to the bottom.
 */
@Composable
internal fun SlidingAnimatedPanel(
    visible: MutableTransitionState<Boolean>,
    duration: Int = 400,
    modifier: Modifier = Modifier,
    content: @Composable AnimatedVisibilityScope.() -> Unit,
) {
    // Because the state is a MutableTransitionState, the caller can read currentState and isIdle
    // to learn when a slide has finished.
    AnimatedVisibility(
        visibleState = visible,
        modifier = modifier,
        enter = slideInVertically(tween(duration), SlideInOffset.instance),
        exit = slideOutVertically(tween(duration), SlideOutOffset.instance),
        content = { content() },
    )
}
