package advertising

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/**
 * Retrieves the Google Advertising ID for the given context.
 */
class ContextStore(private val context: Context) {

    /**
     * Returns the Google Advertising ID (AAID/GAID), or null if unavailable.
     */
    fun getAdvertisingId(): String? {
        // Any exception from the lookup yields null instead of reaching the caller.
        return try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            adInfo.id
        } catch (e: Exception) {
            null
        }
    }

}
