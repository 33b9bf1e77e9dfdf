package ads.controller

/**
 * The claim-rewards screen the presenter closes.
 */
interface ClaimRewardView {
    /**
     * Called by the presenter to dismiss the screen.
     */
    fun close()
}
