/*
 * Draws the reward screen body: a dialog given the reward count and a close handler, plus a
 * confetti layer drawn only while the shared visible flag is true.
 */
package io.tormera.sdk.open.earnedReward

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.communication.Communication
import app.session.EarnedRewardsData
import app.ui.components.ConfettiOverlay
import app.ui.components.isLandscape
import reward.ui.claimRewardLaterDialog

@Composable
internal fun RewardContentBox(rewards: EarnedRewardsData, adHandle: Communication, activity: EarnedRewardActivity, visible: MutableState<Boolean>) {
    Box(modifier = Modifier) {
        // The close callback is RewardDismissAction, which reports the reward, removes the ad
        // handle and finishes the activity.
        claimRewardLaterDialog(
            amount = rewards.rewards.size,
            onClose = RewardDismissAction(
                adHandle = adHandle,
                rewards = rewards,
                activity = activity,
            )
        )

        if (visible.value) {

            // The overlay is shifted 100 dp down in landscape and 50 dp up otherwise.
            val offsetY = if (isLandscape()) {
                100
            } else {
                -50
            }

            ConfettiOverlay(
                modifier = Modifier.offset(
                    y = offsetY.dp
                )
            )
        }
    }
}
