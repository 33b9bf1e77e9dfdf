package io.tormera.sdk

import android.app.Activity
import android.net.ConnectivityManager
import android.os.Looper
import app.network.ServerConfig
import app.util.LoadableAd
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import io.tormera.sdk.TestSupport.onIo
import java.net.ServerSocket
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TormeraTest {
    @After
    fun stop() = TestSupport.stop()

    @Test
    fun aRejectedKeyIsStoredAsAnError() {
        TestSupport.startServer()
        val error = runCatching { onIo { Tormera.initialize(TestSupport.app, "rejected-key") } }.exceptionOrNull()
        assertEquals(InitError.Type.INVALID_API_KEY, (error as InitError).type)
        val events = TestSupport.database().sessionDao()
        val text = InitError.Type.INVALID_API_KEY.description(TestSupport.app)
        TestSupport.waitFor("the error event") { runBlocking { events.query() }.any { it.name == "error" && text in it.payload } }
    }

    @Test
    fun everyCallStaysUninitialisedUntilARetryWithTheSameKeySucceedsAndEachEventIsSentOnce() {
        val context = TestSupport.app
        TestSupport.startServer()
        val reachable = ServerConfig.baseUrl
        val unreachable = ServerSocket(0).use { "http://127.0.0.1:${it.localPort}/api/v1/" }
        ServerConfig.baseUrl = unreachable
        val initError = runCatching { onIo { Tormera.initialize(context, TestSupport.API_KEY) } }.exceptionOrNull()
        assertEquals(InitError.Type.INTERNAL_ERROR, (initError as InitError).type)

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

        // The retry reuses the failed call's parts: one network callback, and the events stored so
        // far are uploaded once, when the network comes back.
        ServerConfig.baseUrl = reachable
        onIo { Tormera.initialize(context, TestSupport.API_KEY) }
        assertEquals(1, shadowOf(context.getSystemService(ConnectivityManager::class.java)).networkCallbacks.size)
        TestSupport.network(connected = true)
        TestSupport.waitFor("every event to be sent") { runBlocking { TestSupport.session().getAnalyticEventStore().loadEvents() }.isEmpty() }
        repeat(100) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(10) }
        val sent = TestSupport.server.recorded().filter { it.path() == "/api/v1/analytics/" }
            .flatMap { Gson().fromJson(it.body(), Array<SentEvent>::class.java).toList() }
        assertTrue(sent.map { it.type }.containsAll(listOf("initialize_attempt", "error")))
        assertEquals(sent.map { it.id }.distinct(), sent.map { it.id })
    }

    private class SentEvent(val id: String, @SerializedName("event_type") val type: String)
}
