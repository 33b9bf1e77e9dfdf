package app.layout

import app.state.NetworkMonitor

/**
 * Listens to network connectivity updates.
 */
class PlaybackEventHandler(private val viewModel: AdViewModel) : Function1<NetworkMonitor.NetworkState, Unit> {
    /**
     * Called whenever a network state change is detected.
     */
    override fun invoke(state: NetworkMonitor.NetworkState) {
        // Connected shows the ad view; disconnected hides it unless playback has reached the end.
        viewModel.updateDisplayMode(state.connected)
    }
}
