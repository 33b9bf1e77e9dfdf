/*
 * Builds flat string maps that describe an ad event for reporting. Both overloads share one base:
 * fixed SDK fields, connectivity from the monitor, app info from the stored config, then device
 * parameters. The Ad2 form adds ad fields itself; the analytics form passes no ad and appends its
 * own id, type and format.
 */
package app.payload

import android.content.Context
import app.state.NetworkMonitor
import app.storage.EventStorage
import app.util.Ad2
import app.util.AdType
import app.util.FormatUtil

data class PayloadEnricher(
    val monitor: NetworkMonitor,
    val storage: EventStorage
) {
    fun buildPayload(
        context: Context,
        ad: Ad2?,
        eventObjectId: String?,
        timestamp: String
    ): Map<String, String> {
        // Config may be null, so each app field falls back to an empty string and test mode falls
        // back to "false".
        val config = storage.config()

        val payload = mutableMapOf(
            "sdk_version" to "1.2.1",
            "timestamp" to timestamp,
            "has_connection" to monitor.state.connected.toString(),
            "is_test_mode" to (config?.appConfig?.appInfo()?.isTestMode() ?: false).toString(),
            "country" to config?.appConfig?.appInfo()?.country().orEmpty(),
            "app_id" to config?.appConfig?.appInfo()?.appId().orEmpty(),
            "bundle_id" to config?.appConfig?.appInfo()?.bundleId().orEmpty(),
            "app_name" to config?.appConfig?.appInfo()?.appName().orEmpty(),
            "user_agent" to config?.appConfig?.appInfo()?.userAgent().orEmpty(),
            "publisher_id" to config?.appConfig?.appInfo()?.publisherId().orEmpty()
        )

        // Device parameters are added after the base entries, so one with the same key replaces
        // the earlier value.
        payload.putAll(DeviceInfo.getParams(context))

        ad?.let { current ->
            payload.putAll(
                mapOf(
                    "ad_id" to current.id,
                    "ad_type" to "rewarded",
                    // A format of 0 means no format was set
                    "ad_format" to if (current.format == 0) "" else {
                        FormatUtil.getFormatName(current.format)
                        "video"
                    },
                    "campaign_id" to current.campaignId.orEmpty()
                )
            )
        }

        // A null id leaves the key out of the map rather than setting it to an empty value.
        eventObjectId?.let { payload["event_object_id"] = it }

        return payload
    }

    /**
     * The analytics form: the ad is known only by its type and id.
     */
    fun buildPayload(
        context: Context,
        adType: AdType?,
        adId: String?,
        timestamp: String
    ): Map<String, String> = buildPayload(context, null as Ad2?, null, timestamp) + (adId?.let {
        // With plus, these entries replace any same key from the base map; a null adId adds
        // nothing.
        mapOf("ad_id" to it, "ad_type" to "rewarded", "ad_format" to adType?.name?.lowercase().orEmpty())
    } ?: emptyMap())
}
