/*
 * Presenter that shows no ad content itself. It loads the rewards stored for its ad on the IO
 * dispatcher, and if any exist it starts EarnedRewardActivity with them as JSON plus the ad's
 * object id, then finishes the current activity. The size is reported as null right away, before
 * the load has finished, and dismiss and close do nothing.
 */
package app.presentation

import android.app.Activity
import android.content.Intent
import app.layout.AdSize
import app.layout.AdViewModel
import app.payload.LogTagHolder
import app.session.RewardsManager
import app.util.Ad
import app.util.Ad2
import com.google.gson.GsonBuilder
import io.tormera.sdk.open.earnedReward.EarnedRewardActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import serialization.RewardTypeAdapter

class EarnedRewardShower(
    val logger: LogTagHolder,
    val rewardsManager: RewardsManager,
    val ad: Ad
) : Presenter {

    override fun present(activity: Activity, viewModel: AdViewModel, updateUI: (AdSize?) -> Unit) {
        logger.tag(EarnedRewardShower::class.java)
        // Sent before the asynchronous load below, so the caller gets no ad size to lay out.
        updateUI(null)

        CoroutineScope(Dispatchers.IO).launch {
            val rewardsData = rewardsManager.loadRewards(ad)
            // With no rewards no activity is started and the current one stays open.
            if (rewardsData.rewards.isEmpty()) return@launch

            // The activity is started and finished from the main dispatcher, not from the IO
            // coroutine.
            CoroutineScope(Dispatchers.Main).launch {
                val adId = ad.objectId
                logger.d { "openEarnedReward - adId = $adId" }

                val intent = Intent(activity, EarnedRewardActivity::class.java).apply {
                    // Rewards are serialized to JSON with a type adapter for Ad2.AdContent, so
                    // the receiver must decode with the same adapter.
                    putExtra(
                        EarnedRewardActivity.REWARDS_INTENT_KEY,
                        GsonBuilder().registerTypeAdapter(
                            Ad2.AdContent::class.java,
                            RewardTypeAdapter()
                        ).create().toJson(rewardsData)
                    )
                    putExtra(EarnedRewardActivity.AD_ID_INTENT_KEY, adId)

                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
                activity.startActivity(intent)
                // The current activity finishes right after the launch, so EarnedRewardActivity
                // takes over and this presenter keeps no screen.
                activity.finish()
            }
        }
    }

    /**
     * Empty because this presenter holds no sheet or listener to release.
     */
    override fun dismiss(activity: Activity) {
    }

    override fun close() {
    }
}
