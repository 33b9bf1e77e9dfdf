/*
 * Gson writes these private fields from the matching JSON names, and each accessor only returns
 * its field unchanged. Nothing here checks or defaults a value, so every caller must choose its
 * own fallback.
 */
package app.config

import com.google.gson.annotations.SerializedName

/**
 * App settings from the config; each is null when the server leaves it out.
 */
class AppInfo(
    @SerializedName("is_test_mode") private val testMode: Boolean? = null,
    @SerializedName("country") private val country: String? = null,
    @SerializedName("app_id") private val appId: String? = null,
    @SerializedName("bundle_id") private val bundleId: String? = null,
    @SerializedName("app_name") private val appName: String? = null,
    @SerializedName("user_agent") private val userAgent: String? = null,
    @SerializedName("publisher_id") private val publisherId: String? = null,
    @SerializedName("tracking_enabled") private val trackingEnabled: Boolean? = null,
    @SerializedName("max_retries") private val maxRetries: Int? = null,
    @SerializedName("is_app_sheet_enabled") private val appSheetEnabled: Boolean? = null
) {
    /**
     * This is a Boolean? rather than a Boolean, so an absent is_test_mode stays distinct from
     * false.
     */
    fun isTestMode() = testMode
    fun country() = country
    fun appId() = appId
    fun bundleId() = bundleId
    fun appName() = appName
    fun userAgent() = userAgent
    fun publisherId() = publisherId
    fun trackingEnabled() = trackingEnabled
    /**
     * The count is passed on exactly as the server sent it; no bounds are checked here.
     */
    fun maxRetries() = maxRetries
    /**
     * This is null when is_app_sheet_enabled is absent, so the caller decides whether the sheet is
     * allowed.
     */
    fun isAppSheetEnabled() = appSheetEnabled
}
