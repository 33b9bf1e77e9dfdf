/*
 * Checks that NetworkMonitor notifies its observers only when the connection goes up or down, not
 * when it merely switches transport, while still recording the new transport in its state. The
 * test takes the single network callback the monitor registers on start from Robolectric's
 * ConnectivityManager shadow and calls it directly. Dispatchers.Unconfined lets observer calls run
 * inline before each assertion.
 */
package app.state

import android.net.NetworkCapabilities
import app.payload.LogTagHolder
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class NetworkMonitorTest {
    @Test
    fun observersHearOnlyOfConnectingAndDisconnecting() {
        val monitor = NetworkMonitor(RuntimeEnvironment.getApplication(), LogTagHolder("NetworkMonitorTest"), Dispatchers.Unconfined)
        val heard = mutableListOf<Boolean>()
        monitor.register { heard += it.connected }
        monitor.startMonitoring()
        val callback = shadowOf(monitor.connectivityManager).networkCallbacks.single()
        val network = monitor.connectivityManager.activeNetwork!!
        fun over(transport: Int) = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(transport) }

        callback.onCapabilitiesChanged(network, over(NetworkCapabilities.TRANSPORT_WIFI))
        callback.onCapabilitiesChanged(network, over(NetworkCapabilities.TRANSPORT_CELLULAR))
        assertEquals(ConnectionType.CELLULAR, monitor.state.networkType)
        callback.onLost(network)
        callback.onLost(network)
        callback.onCapabilitiesChanged(network, over(NetworkCapabilities.TRANSPORT_WIFI))
        // Wi-Fi then cellular is one connect, and two losses are one disconnect. Wi-Fi again is
        // one more connect.
        assertEquals(listOf(true, false, true), heard)
    }
}
