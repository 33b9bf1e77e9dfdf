package app.payload

import android.content.Context
import app.state.NetworkMonitor
import app.storage.EventStorage
import app.util.Ad
import app.util.AdFormat

data class PayloadEnricher(
    val monitor: NetworkMonitor,
    val storage: EventStorage
) {
    fun buildPayload(
        context: Context,
        ad: Ad?,
        eventObjectId: String?,
        timestamp: String
    ): Map<String, String> {
        // A null config or missing app info yields "false" for test mode and empty strings for the
        // other app fields.
        val config = storage.currentConfig()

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

        // Device parameters are added after the base fields, so any key they share with the base
        // map replaces the earlier value.
        payload.putAll(DeviceInfo.getParams(context))

        ad?.let { current ->
            payload.putAll(
                mapOf(
                    "ad_id" to current.adId,
                    "ad_type" to "rewarded",
                    // A format of 0 means no format was set
                    "ad_format" to if (current.format == 0) "" else {
                        // The validate result is ignored, so any non-zero format is always
                        // reported as "video".
                        AdFormat.validate(current.format)
                        "video"
                    },
                    "campaign_id" to current.campaignId.orEmpty()
                )
            )
        }

        // The key is left out entirely when no id is given, rather than sent as an empty value.
        eventObjectId?.let { payload["event_object_id"] = it }

        return payload
    }
}
