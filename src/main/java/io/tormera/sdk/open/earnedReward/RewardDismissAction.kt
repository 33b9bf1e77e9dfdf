/*
 * Close handler for the reward dialog that reports completion with the converted reward to the ad
 * listener, removes the handle from CommunicationStore, then finishes the activity.
 */
package io.tormera.sdk.open.earnedReward

import app.communication.Communication
import app.communication.CommunicationStore
import app.session.EarnedRewardsData
import app.util.toTormeraReward

class RewardDismissAction(
    val adHandle: Communication,
    val rewards: EarnedRewardsData,
    val activity: EarnedRewardActivity,
) : () -> Unit {
    override fun invoke() {
        adHandle.listener.onShowCompleted(rewards.reward.toTormeraReward())
        CommunicationStore.removeCommunication(adHandle)
        activity.finish()
    }
}
