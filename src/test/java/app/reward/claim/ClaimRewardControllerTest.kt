/*
 * Checks the two refusals of ClaimRewardController.claimRewards. With no connection it fails with
 * NO_CONNECTION, and once online with every reward claimed it fails with NO_UNCLAIMED_REWARDS. The
 * controller shares one RewardsManager, repository and sheet cache with the test. Because of that,
 * a reward loaded or claimed through the manager is exactly what the controller sees.
 */
package app.reward.claim

import ad.cache.AppSheetCache
import android.app.Activity
import app.SdkStorage
import app.payload.LogTagHolder
import app.session.RewardsManager
import app.state.ConnectionType
import app.state.NetworkMonitor
import app.util.Ad
import app.util.Ad2
import identity.SettingsRepository
import io.tormera.sdk.ClaimRewardError
import io.tormera.sdk.ClaimRewardsListener
import io.tormera.sdk.TestSupport
import io.tormera.sdk.TormeraReward
import io.tormera.sdk.internal.monitor.AppStateMonitor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import player.ExoPlayerControl

@RunWith(RobolectricTestRunner::class)
class ClaimRewardControllerTest {
    @Test
    fun claimingFailsOfflineAndWhenNothingIsLeftUnclaimed() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val logger = LogTagHolder("ClaimRewardControllerTest")
        val storage = SdkStorage(context)
        val network = NetworkMonitor(context, logger, Dispatchers.IO)
        val repository = TestSupport.memoryStores(storage, network, logger)
        val sheets = AppSheetCache(AppStateMonitor(logger), logger)
        val rewards = RewardsManager(network, repository.getRewardStore(), sheets, logger)
        val controller = ClaimRewardController(network, repository, rewards, sheets, SettingsRepository(storage), logger)
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val listener = object : ClaimRewardsListener {
            override fun onRewardScreenShown() {}
            override fun onStoreClick() {}
            override fun onUserClaimedReward(reward: TormeraReward) {}
            override fun onRewardScreenClosed() {}
        }
        // Runs claimRewards and returns the ClaimRewardError type it threw, or null if it returned
        // normally.
        suspend fun errorOf() = (runCatching { controller.claimRewards(activity, listener) {} }.exceptionOrNull() as ClaimRewardError?)?.type
        val none = emptyList<String>()
        val shown = Ad2("ad-1", Ad2.App("com.example.game"), Ad2.Stats(1.0), null, 1, null, Ad2.Source("video.mp4"), null, false,
            Ad2.Trackers(none, none, none, none, none, none, none, none, none, none, none, none), Ad2.Creative(Ad2.Dimensions("", "")))
        // Loading the rewards for this ad gives the manager exactly one earned reward, which
        // single() relies on below.
        rewards.loadRewards(Ad("object-1", shown, ExoPlayerControl("video.mp4", logger)))

        // Before the state is set to Wi-Fi the monitor reports no connection. So the connection
        // check refuses first, even though one unclaimed reward exists.
        assertEquals(ClaimRewardError.Type.NO_CONNECTION, errorOf())
        network.state = NetworkMonitor.NetworkState(ConnectionType.WIFI)
        rewards.claim(rewards.loadEarnedRewards().single())
        // Now online, and with the only reward claimed, the remaining refusal is that nothing is
        // left unclaimed.
        assertEquals(ClaimRewardError.Type.NO_UNCLAIMED_REWARDS, errorOf())
    }
}
