package ads

/**
 * Receives the playback start, position updates (in milliseconds) and the end of an AdSheet.
 */
interface PlayerListener {
    fun onReady()

    /**
     * Both values are in milliseconds, and totalTime is the full length.
     */
    fun onProgress(currentTime: Float, totalTime: Float)

    fun onEnded()
}
