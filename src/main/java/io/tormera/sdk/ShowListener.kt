package io.tormera.sdk

/**
 * Told about a shown ad: its playback milestones, the reward earned and the end of the show.
 */
interface ShowListener {
    fun onShowPlaybackEvent(event: PlaybackEvent)

    fun onUserClaimedReward(reward: TormeraReward)

    /**
     * Reports the end of the show together with its reward.
     */
    fun onShowCompleted(reward: TormeraReward)
}
