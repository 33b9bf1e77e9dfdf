package app.session

import ad.cache.LoadListener
import ad.events.Settings
import app.payload.Logger
import app.state.NetworkMonitor
import app.util.Ad
import app.util.Reward
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Keeps the stored rewards in memory, so they can be read without waiting, and reloads them after
 * each change and on every refresh interval.
 */
class RewardsManager(
    networkMonitor: NetworkMonitor,
    private val rewardRepository: Settings,
    private val appSheetCache: LoadListener,
    private val logTagHolder: Logger,
) {
    /**
     * The whole list is replaced on each load and never changed in place, so readers always see
     * one complete list.
     */
    @Volatile
    private var rewards: List<Reward> = emptyList()

    /**
     * Started by the first refresh; later starts do nothing.
     */
    val refreshInterval = CoroutineScope(Dispatchers.IO).launch(start = CoroutineStart.LAZY) {
        // The first load comes only after one full wait, not at start. A failed load is logged and
        // the loop goes on.
        while (true) {
            delay(REFRESH_INTERVAL_MILLIS)
            runCatching { loadRewards() }.onFailure { logTagHolder.e("refresh - $it") }
        }
    }

    suspend fun refresh() = RefreshJob(this).run()

    fun getAllRewards(): Collection<Reward> = rewards

    /**
     * The unclaimed rewards top up the store sheets of their apps.
     */
    suspend fun loadRewards() {
        rewards = rewardRepository.getRewards()
        logTagHolder.d("loadRewards - rewards = ${rewards.size}")
        // Only the unclaimed rewards go to the store sheets.
        appSheetCache.onLoaded(rewards.filter { !it.claimed })
    }

    suspend fun loadEarnedRewards(): List<Reward> {
        loadRewards()
        return rewards
    }

    /**
     * Saves the ad's reward unclaimed, so the claim flow finds it later.
     */
    suspend fun loadRewards(ad: Ad): EarnedRewardsData {
        // Stamped with the current time in epoch milliseconds.
        val reward = Reward(ad, false, Date().time)
        rewardRepository.saveReward(reward)
        loadRewards()
        // The returned list holds only the unclaimed rewards.
        return EarnedRewardsData(reward, rewards.filter { !it.claimed })
    }

    suspend fun claim(reward: Reward) {
        // Reloaded after the claim, so getAllRewards and the store sheets reflect it.
        rewardRepository.markRewardClaimed(reward)
        loadRewards()
    }

    companion object {
        /**
         * 5 * 60 * 1000 = 300000 ms, which is five minutes.
         */
        const val REFRESH_INTERVAL_MILLIS = 5 * 60 * 1000L
    }
}
