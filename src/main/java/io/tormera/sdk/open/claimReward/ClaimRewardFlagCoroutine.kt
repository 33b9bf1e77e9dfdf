/*
 * A suspend block that sets flag to true when the reward status is RewardsPending. It never sets
 * the flag back to false.
 */
package io.tormera.sdk.open.claimReward

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import ads.controller.ClaimRewardPresenter

class ClaimRewardFlagCoroutine(
    val rewardStatus: State<ClaimRewardPresenter.PresenterState>,
    val flag: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        if (rewardStatus.value is ClaimRewardPresenter.PresenterState.RewardsPending) {
            flag.value = true
        }
    }
}
