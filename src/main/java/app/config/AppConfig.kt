/*
 * The app_config JSON object holds the app settings and the SDK settings, and each may be null.
 */
package app.config

import com.google.gson.annotations.SerializedName

class AppConfig(
    @SerializedName("app_info") private val appInfo: AppInfo? = null,
    @SerializedName("sdk_config") val sdkConfig: SdkConfig? = null
) {
    fun appInfo() = appInfo
}
