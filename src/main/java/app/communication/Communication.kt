/*
 * Bundles one ad with its show listener, session, sheet manager, network monitor, settings and
 * rewards manager, and builds an AdContext from them at construction.
 */
package app.communication

import app.layout.AppSheetManager
import app.presentation.AdContext
import app.session.RewardsManager
import app.session.Session
import app.state.NetworkMonitor
import app.util.Ad
import identity.SettingsRepository
import io.tormera.sdk.ShowListener

/**
 * Equality and hashing come from all seven fields, not from the ad context.
 */
data class Communication(
    val ad: Ad,
    val listener: ShowListener,
    val repository: Session,
    val appSheetManager: AppSheetManager,
    val networkMonitor: NetworkMonitor,
    val configProvider: SettingsRepository,
    val rewardsManager: RewardsManager,
) {
    /**
     * Built once per instance from six of the fields; the session is the only field not passed in.
     */
    val adContext = AdContext(ad, appSheetManager, rewardsManager, networkMonitor, listener, configProvider)
}
