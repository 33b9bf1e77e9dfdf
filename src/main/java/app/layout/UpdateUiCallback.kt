package app.layout

/**
 * Callback used to communicate size changes.
 */
class UpdateUiCallback(private val viewModel: AdViewModel): (AdSize?) -> Unit {

    /**
     * Called whenever ad size changes between SMALL and FULLSCREEN.
     */
    override operator fun invoke(size : AdSize?) {
        // Writes the mode directly, without the connectivity and end-of-playback checks in
        // updateDisplayMode.
        viewModel.displayMode.value = size
    }

}
