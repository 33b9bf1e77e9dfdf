package io.tormera.sdk.open.claimReward

import kotlinx.coroutines.CoroutineScope

class ClaimRewardLoadCoroutine(
    val activity: ClaimRewardActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // The activity is passed twice, filling both parameters of show.
        activity.presenter.show(activity, activity)
    }
}
