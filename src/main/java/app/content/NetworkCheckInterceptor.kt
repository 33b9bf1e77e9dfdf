/*
 * Lets an OkHttp call go ahead only when the device's active network has capabilities that
 * NetworkMonitor can map to a network type. Otherwise it throws ConnectivityException before any
 * request is sent, so callers get the same exception type as for other connection failures.
 */
package app.content

import android.net.Network
import android.os.Build
import app.error.RequestException.ConnectivityException
import app.state.NetworkMonitor
import okhttp3.Interceptor
import okhttp3.Response

class NetworkCheckInterceptor(
    private val networkMonitor: NetworkMonitor
) : Interceptor {

    @Throws(Exception::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // On API 23 and above, the type comes from NetworkMonitor's toNetworkType extension. A
        // missing active network or missing capabilities leaves it null.
        val connectionType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val connectivityManager = networkMonitor.connectivityManager
            val activeNetwork: Network? = connectivityManager.activeNetwork
            activeNetwork?.let { activeNetwork ->
                connectivityManager.getNetworkCapabilities(activeNetwork)?.let { networkCapabilities ->
                    with(networkMonitor) { networkCapabilities.toNetworkType() }
                }
            }
        } else {
            null
        }
        if (connectionType != null) {
            return chain.proceed(request)
        } else {
            throw ConnectivityException("No internet connection")
        }
    }
}
