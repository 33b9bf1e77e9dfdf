/*
 * Groups an ad with its sheet manager, rewards manager, network monitor, show listener and
 * settings repository into one holder.
 */
package app.presentation

import app.layout.AppSheetManager
import app.session.RewardsManager
import app.state.NetworkMonitor
import app.util.Ad
import identity.SettingsRepository
import io.tormera.sdk.ShowListener

class AdContext(
    val ad: Ad,
    val appSheetManager: AppSheetManager,
    val rewardsManager: RewardsManager,
    val networkMonitor: NetworkMonitor,
    val listener: ShowListener,
    val configProvider: SettingsRepository
)
