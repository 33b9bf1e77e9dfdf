package io.tormera.sdk

/**
 * Playback milestones of a shown ad, reported through ShowListener.onShowPlaybackEvent.
 */
enum class PlaybackEvent {
    START,
    FIRST_QUARTILE,
    MIDPOINT,
    /**
     * The quartiles mark 25, 50 and 75 percent. The end of the ad arrives as
     * ShowListener.onShowCompleted.
     */
    THIRD_QUARTILE
}
