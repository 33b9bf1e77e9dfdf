package app.payload

/**
 * A countdown that its owner pauses while the screen is hidden, resumes when it shows again and
 * cancels when it closes.
 */
interface CountdownTimer {
    /**
     * Called while the screen is hidden. resume continues the countdown when it shows again.
     */
    fun pause()

    fun resume()

    fun cancel()
}
