package io.tormera.sdk

import android.app.Activity
import app.util.LoadableAd
import io.tormera.sdk.TestSupport.onIo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TormeraTest {
    @Test
    fun aFailedInitialisationIsStoredAsAnErrorAndEveryCallStaysUninitialised() {
        val context = TestSupport.app
        TestSupport.startServer()
        fun initError(key: String) = runCatching { onIo { Tormera.initialize(context, key) } }.exceptionOrNull() as InitError
        assertEquals(InitError.Type.INVALID_API_KEY, initError("rejected-key").type)
        TestSupport.server.stop()
        assertEquals(InitError.Type.INTERNAL_ERROR, initError(TestSupport.API_KEY).type)

        val events = TestSupport.database().sessionDao()
        fun errors() = runBlocking { events.query() }.filter { it.name == "error" }
        TestSupport.waitFor("both error events") { errors().size == 2 }
        assertTrue(errors()[0].payload.contains(InitError.Type.INVALID_API_KEY.description(context)))

        fun errorOf(call: suspend () -> Unit) = runCatching { onIo { call() } }.exceptionOrNull()
        assertEquals(LoadError.Type.NOT_INITIALIZED, (errorOf { Tormera.createAd() } as LoadError).type)
        val showAd = errorOf { Tormera.showAd(context, LoadableAd("object-1"), object : ShowListener {
            override fun onShowPlaybackEvent(event: PlaybackEvent) {}
            override fun onUserClaimedReward(reward: TormeraReward) {}
            override fun onShowCompleted(reward: TormeraReward) {}
        }) }
        assertEquals(ShowError.Type.NOT_INITIALIZED, (showAd as ShowError).type)
        assertEquals(ClaimRewardError.Type.NOT_INITIALIZED, (errorOf { Tormera.getRewards() } as ClaimRewardError).type)
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val claim = errorOf { Tormera.claimRewards(activity, object : ClaimRewardsListener {
            override fun onRewardScreenShown() {}
            override fun onStoreClick() {}
            override fun onUserClaimedReward(reward: TormeraReward) {}
            override fun onRewardScreenClosed() {}
        }) }
        assertEquals(ClaimRewardError.Type.NOT_INITIALIZED, (claim as ClaimRewardError).type)
    }
}
