/*
 * Opens the reward-claim screen. It checks connectivity, loads earned rewards and keeps the
 * unclaimed ones, then logs a claim-reward screen event and notifies the listener. It builds a
 * ClaimRewardPresenter over those rewards and starts ClaimRewardActivity with the presenter
 * carried in a Binder. Failures throw ClaimRewardError, either NO_CONNECTION or
 * NO_UNCLAIMED_REWARDS, before anything is shown.
 */
package app.reward.claim

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import app.LogTags
import ad.cache.LoadListener
import app.payload.Logger
import app.session.RewardsManager
import app.session.Session
import app.state.NetworkMonitor
import ad.events.ScreenEvents
import ads.controller.ClaimRewardPresenter
import identity.SettingsRepository
import io.tormera.sdk.ClaimRewardError
import io.tormera.sdk.ClaimRewardsListener
import io.tormera.sdk.open.claimReward.ClaimRewardActivity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.payload.LogTagHolder

class ClaimRewardController(
    val networkMonitor: NetworkMonitor,
    val repository: Session,
    val rewardsManager: RewardsManager,
    val appSheet: LoadListener,
    val configProvider: SettingsRepository,
    val logger: Logger,
    val mainDispatcher: CoroutineDispatcher = Dispatchers.Main
) {

    /**
     * Monitoring begins on construction, so networkMonitor.state is already being tracked when
     * claimRewards reads it.
     */
    init {
        networkMonitor.startMonitoring()
    }

    @Throws(ClaimRewardError::class)
    suspend fun claimRewards(
        activity: Activity,
        listener: ClaimRewardsListener,
        onDone: () -> Unit,
    ) {
        logger.tag(ClaimRewardController::class.java)
        // Checked before rewards are loaded, so an offline call throws without touching storage or
        // the listener.
        if (!networkMonitor.state.connected) {
            logger.tag(ClaimRewardController::class.java)
            throw ClaimRewardError(ClaimRewardError.Type.NO_CONNECTION)
        }

        val rewards = rewardsManager.loadEarnedRewards()
        // Only rewards not yet claimed are offered; an empty result ends in the
        // NO_UNCLAIMED_REWARDS error below.
        val unclaimedRewards = rewards.filter { !it.claimed }.toMutableList()
        if (unclaimedRewards.isNotEmpty()) {
            repository.getAnalyticEventStore().logEvent(ScreenEvents.Screen.CLAIM_REWARD)
            listener.onRewardScreenShown()

            logger.tag(ClaimRewardController::class.java)
            // onDone becomes the presenter's closed argument, and this method never calls it
            // itself.
            val presenter = ClaimRewardPresenter(
                networkMonitor = networkMonitor,
                configProvider = configProvider,
                appSheet = appSheet,
                repository = repository,
                rewardsManager = rewardsManager,
                rewards = unclaimedRewards,
                listener = listener,
                closed = onDone,
                logger = LogTagHolder(LogTags.tagFor(ClaimRewardPresenter::class.java)),
            )

            logger.tag(ClaimRewardController::class.java)
            // The launch is not awaited, so claimRewards can return before the activity has
            // started.
            CoroutineScope(mainDispatcher).launch {
                val args = Bundle()
                // putBinder passes an object reference rather than a serialized copy, so the
                // presenter with its listener and rewards reaches the activity as is.
                args.putBinder("object_value", RewardsBinder(presenter))
                activity.startActivity(
                    Intent(activity, ClaimRewardActivity::class.java).putExtras(args)
                )
                Toast.makeText(activity, "Showing claim reward", Toast.LENGTH_SHORT)
                    .show()
            }
        } else {
            logger.tag(ClaimRewardController::class.java)
            throw ClaimRewardError(ClaimRewardError.Type.NO_UNCLAIMED_REWARDS)
        }
    }
}
