/*
 * Reads settings from the stored config on each access; with no settings, tracking defaults to on
 * and retries to five.
 */
package identity

import app.Sdk
import app.config.AppInfo

class SettingsRepository(private val storage: Sdk) {
    val isTrackingEnabled: Boolean get() = loadSettings()?.trackingEnabled() ?: true
    val maxRetries: Int get() = loadSettings()?.maxRetries() ?: 5

    fun loadSettings(): AppInfo? {
        return storage.config()?.appConfig?.appInfo()
    }

}
