package io.tormera.sdk.open.claimReward

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

/**
 * The claim button: a haptic tick, then the presenter claims through the activity.
 */
class ClaimCallback(
    val haptic: HapticFeedback,
    val activity: ClaimRewardActivity
) : () -> Unit {
    override fun invoke() {
        // The tick comes first, so it is felt before the claim work begins.
        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        // Each tap builds a new presenter lambda.
        ClaimRewardPresenterLambda(activity)()
    }
}
