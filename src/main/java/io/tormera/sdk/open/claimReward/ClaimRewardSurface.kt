/*
 * Builds the full-screen claim-reward overlay: a transparent screen whose bottom panel slides in
 * and out, plus an optional confetti layer. The weighted empty box in the column pushes the panel
 * to the bottom. The panel body comes from the activity's ClaimRewardsContent, and a close button,
 * shown only when the presenter enables rewards, closes the activity. The caller owns
 * celebrationVisible; this code only clears it, three seconds after the confetti appears.
 */
package io.tormera.sdk.open.claimReward

import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import io.tormera.sdk.R
import app.ui.components.AnimatedProgressButton
import app.ui.components.ConfettiOverlay
import app.ui.components.SlidingAnimatedPanel as SlideInOutAnimation
import app.ui.components.isLandscape
import app.ui.components.isTablet
import kotlinx.coroutines.delay

/**
 * The lifecycle parameter is the latest lifecycle event, and it only controls whether the close
 * button's progress runs; visibleState drives the slide transition.
 */
@Composable
fun ClaimRewardSurface(
    celebrationVisible: MutableState<Boolean>,
    visibleState: MutableTransitionState<Boolean>,
    activity: ClaimRewardActivity,
    title: String,
    subtitle: String,
    rewardText: String,
    rewardedAmount: Int?,
    lifecycle: Lifecycle.Event
) {
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.Transparent
    ) {
        Box(modifier = Modifier.background(Color.Transparent)) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.fillMaxSize()
            ) {
                // Weight 1f gives this empty box all the height the panel leaves over, so the
                // panel sits against the bottom edge.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .background(Color.Transparent)
                ) {
                }

                SlideInOutAnimation(
                    visible = visibleState,
                ) {
                    // Only the top corners are rounded, since the panel meets the bottom of the
                    // screen, and its theme background is 75 percent opaque.
                    Box(
                        modifier = Modifier
                            .clip(
                                RoundedCornerShape(
                                    topStart = 20.dp,
                                    topEnd = 20.dp,
                                    bottomEnd = 0.dp,
                                    bottomStart = 0.dp
                                )
                            )
                            .background(MaterialTheme.colors.background.copy(alpha = 0.75f))
                    ) {
                        val haptic = LocalHapticFeedback.current
                        // The content gets a ClaimCallback built from the current haptic feedback
                        // and the activity.
                        activity.ClaimRewardsContent(
                            title,
                            subtitle,
                            rewardText,
                            rewardedAmount,
                            ClaimCallback(haptic, activity)
                        )

                        // The button's progress lasts presenter.timeoutMillis after a 400 ms
                        // delay, and it stops while the last event is ON_PAUSE or ON_STOP; after
                        // ON_RESUME it runs again.
                        if (activity.presenter.rewardsEnabled) {
                            AnimatedProgressButton(
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .padding(if (isTablet()) 20.dp else 10.dp),
                                iconRes = R.drawable.close,
                                durationMillis = activity.presenter.timeoutMillis,
                                delayMillis = 400,
                                running = lifecycle != Lifecycle.Event.ON_PAUSE && lifecycle != Lifecycle.Event.ON_STOP,
                            ) {
                                // The button's trailing action closes the activity.
                                activity.finish()
                            }
                        }
                    }
                }
            }

            if (celebrationVisible.value) {
                // Hide the celebration overlay after three seconds
                LaunchedEffect(Unit) {
                    // Keyed on Unit, the effect starts once each time this branch enters
                    // composition, so setting the flag true again restarts the three-second wait.
                    delay(3000)
                    celebrationVisible.value = false
                }
                // Drawn after the column in the same Box, so the confetti lies over the panel,
                // shifted 150 dp down in landscape or 250 dp otherwise.
                ConfettiOverlay(
                    modifier = Modifier.offset(y = if (isLandscape()) 150.dp else 250.dp)
                )
            }
        }
    }
}
