/*
 * Turns network and app-lifecycle events into BreathState values for its own observers.
 * Construction subscribes to both monitors, start() begins network monitoring and attaches the
 * lifecycle observer, and stop() ends both. Network events are forwarded only while connected, and
 * each app state event is paired with the current network type.
 */
package app.state

import app.payload.Logger
import io.tormera.sdk.internal.monitor.AppStateMonitor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

data class BreathMonitor(
  private val networkMonitor: NetworkMonitor,
  private val appStateMonitor: AppStateMonitor,
  private val logger: Logger,
) : ObserverRegistry<BreathState>(logger) {
  private var networkSubscription: Subscription
  private var appStateSubscription: Subscription

  init {
    networkSubscription = networkMonitor.register { network ->
      if (!network.connected) {
        logger.verbose { "network disconnected" }
      } else {
        logger.verbose { "network - connectionType = ${network.networkType}" }
        // A disconnection is only logged, so observers get a network-driven BreathState only for a
        // connected network, and it carries no app state.
        observers.values.forEach { it(BreathState(network.networkType, null)) }
      }
    }
    appStateSubscription = appStateMonitor.register { appState ->
      logger.verbose {
        "appState - connectionType = ${networkMonitor.state.networkType} and appState = $appState"
      }
      // The network type comes from the network monitor's latest state, so it is null while no
      // network is connected.
      observers.values.forEach { it(BreathState(networkMonitor.state.networkType, appState)) }
    }
  }

  fun start() {
    networkMonitor.startMonitoring()
    // The lifecycle observer is attached on the app state monitor's own dispatcher
    CoroutineScope(appStateMonitor.dispatcher).launch {
      appStateMonitor.registerLifecycleObserver()
    }
  }

  fun stop() {
    networkMonitor.stopMonitoring()
    appStateMonitor.destroy()
  }

}
