/*
 * Device and app details for event payloads. The values are read fresh from Build, Locale and the
 * package manager on each call.
 */
package app.payload

import android.content.Context
import android.os.Build
import java.util.Locale

object DeviceInfo {
    val deviceModel: String get() = Build.MODEL
    val osVersion: String get() = Build.VERSION.RELEASE

    /**
     * Device fields of the event payload.
     */
    fun getParams(context: Context): Map<String, String> = mapOf(
        "os" to "android",
        "os_version" to osVersion,
        "device_model" to deviceModel,
        "device_make" to Build.MANUFACTURER,
        "language" to Locale.getDefault().language,
        "app_version" to (runCatching {
            // A lookup failure or a null versionName both become the string "None".
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }.getOrNull() ?: "None")
    )
}
