/*
 * A callback that asks the presenter to claim, passing the activity.
 */
package io.tormera.sdk.open.claimReward

class ClaimRewardPresenterLambda(
    val activity: ClaimRewardActivity
) : () -> Unit {
    override fun invoke() {
        activity.presenter.claim(activity)
    }
}
