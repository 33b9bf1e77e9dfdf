package io.tormera.sdk

/**
 * Told what happens on the claim-rewards screen.
 */
interface ClaimRewardsListener {
    /**
     * Called once the reward screen is displayed.
     */
    fun onRewardScreenShown()

    fun onStoreClick()

    fun onUserClaimedReward(reward: TormeraReward)

    fun onRewardScreenClosed()
}
