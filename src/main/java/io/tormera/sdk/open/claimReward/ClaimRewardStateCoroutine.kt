/*
 * A suspend block that syncs the countdown timer with rewardState: true resumes it and false
 * pauses it. If there is no timer, it does nothing.
 */
package io.tormera.sdk.open.claimReward

import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

class ClaimRewardStateCoroutine(
    val activity: ClaimRewardActivity,
    val rewardState: State<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        activity.presenter.run {
            if (rewardState.value) {
                countdownTimer?.resume()
            } else {
                countdownTimer?.pause()
            }
        }
    }
}
