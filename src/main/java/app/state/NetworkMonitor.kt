/*
 * Tracks whether an internet-capable Wi-Fi or cellular network is available and reports connect
 * and disconnect transitions to registered observers. startMonitoring registers one
 * ConnectivityManager callback. Each callback event launches a coroutine on the given dispatcher
 * and reads and replaces state under a mutex, so updates do not interleave. A change of type while
 * already connected updates state without notifying anyone. stopMonitoring unregisters the
 * callback so monitoring can be started again.
 */
package app.state

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import app.payload.Logger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class NetworkMonitor(
  context: Context,
  private val logger: Logger,
  private val dispatcher: CoroutineDispatcher,
) : ObserverRegistry<NetworkMonitor.NetworkState>(logger) {

  /**
   * A null networkType means disconnected, and connected is fixed when the object is built.
   */
  class NetworkState(val networkType: ConnectionType?) {
    val connected = this.networkType != null
  }

  private val networkRequest = NetworkRequest.Builder()
    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
    .build()

  /**
   * The Class-based getSystemService overload only exists from API 23, so older devices look the
   * service up by name.
   */
  val connectivityManager = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
    @Suppress("DEPRECATION")
    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
  } else {
    context.getSystemService(ConnectivityManager::class.java) as ConnectivityManager
  }
  private var networkCallback: ConnectivityManager.NetworkCallback? = null

  private val mutex = Mutex()
  var state = NetworkState(null)

  fun startMonitoring() {
    // Keeps a second call from registering a duplicate callback.
    if (networkCallback != null) {
      return
    }

    logger.verbose { "setting up network callback" }
    networkCallback = object : ConnectivityManager.NetworkCallback() {
      override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities,
      ) {
        super.onCapabilitiesChanged(network, networkCapabilities)
        CoroutineScope(dispatcher).launch {
          val networkType = networkCapabilities.toNetworkType()
          mutex.withLock {
            logger.verbose { "onCapabilitiesChanged - networkType = $networkType" }
            val newState = NetworkState(networkType)
            // This is read before state is replaced. For example, with WIFI current and CELLULAR
            // capabilities arriving, networkRestored is false, state becomes CELLULAR and no
            // observer is called. With a null state and WIFI arriving, observers receive the WIFI
            // state.
            val networkRestored = !state.connected
            if (state.networkType != newState.networkType) {
              state = newState
            }

            if (networkRestored) {
              observers.values.forEach { it(newState) }
            }
          }
        }
      }

      override fun onLost(network: Network) {
        super.onLost(network)
        CoroutineScope(dispatcher).launch {
          mutex.withLock {
            logger.verbose { "onLost" }
            val oldState = state
            val newState = NetworkState(null)
            state = newState

            // Only a connected-to-disconnected change notifies, so repeated onLost calls reach
            // observers once.
            if (oldState.connected) {
              observers.values.forEach { it(newState) }
            }
          }
        }
      }
    }.also { connectivityManager.requestNetwork(networkRequest, it) }
  }

  fun stopMonitoring() {
    logger.verbose { "stopMonitoring" }
    networkCallback?.let { connectivityManager.unregisterNetworkCallback(it) }
    networkCallback = null
  }

  /**
   * Wi-Fi is checked first, so a network reporting both Wi-Fi and cellular maps to WIFI. Ethernet
   * maps to OTHER and anything else to UNKNOWN.
   */
  fun NetworkCapabilities?.toNetworkType() = when {
    this == null -> null

    hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> ConnectionType.WIFI

    hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> ConnectionType.CELLULAR

    hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> ConnectionType.OTHER

    else -> ConnectionType.UNKNOWN
  }
}
