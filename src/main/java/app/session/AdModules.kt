/*
 * Groups the per-session ad components: a new AdCache, and a ClaimRewardController built from the
 * given monitor, session, rewards manager, sheet listener and settings. The sheet listener is also
 * kept as appSheet.
 */
package app.session

import app.LogTags
import app.payload.LogTagHolder
import app.reward.claim.AdCache
import app.reward.claim.ClaimRewardController
import app.state.NetworkMonitor
import ad.cache.LoadListener
import identity.SettingsRepository

class AdModules(
    networkMonitor: NetworkMonitor,
    rewardsManager: RewardsManager,
    repository: Session,
    configProvider: SettingsRepository,
    appSheet: LoadListener,
) {

    /**
     * createAd saves into this cache and showAd validates against it.
     */
    val adCache = AdCache(
        logger = LogTagHolder(LogTags.tagFor(AdCache::class.java))
    )

    val claimRewardController = ClaimRewardController(
        networkMonitor = networkMonitor,
        repository = repository,
        rewardsManager = rewardsManager,
        appSheet = appSheet,
        configProvider = configProvider,
        logger = LogTagHolder(LogTags.tagFor(ClaimRewardController::class.java))
    )

    /**
     * Exposes the same sheet cache the claim controller was built with, so per-ad sheet managers
     * share it.
     */
    val appSheet: LoadListener = appSheet

}
