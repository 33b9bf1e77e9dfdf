package app.layout

/**
 * Suspend action that marks the ad as started.
 */
class SetPreparedAction(private val viewModel: AdViewModel) {

    /**
     * Marks the ad as started.
     */
    suspend operator fun invoke() {
        // Only sets the flag; the body never suspends.
        viewModel.isStarted = true
    }
}
