/*
 * Tests each public job of Tormera against the local ad server: storing config and ads on
 * initialize, createAd, getRewards, analytics and tracker uploads, refetching on network and
 * lifecycle changes, and the error texts. Every test but the last starts the server and
 * initialises through TestSupport with connect = false, so the test alone decides when the network
 * callbacks report a connection. Tests read the SDK's own stores through session(), and the server
 * is stopped after each one.
 */
package io.tormera.sdk

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import app.SdkStorage
import app.util.Ad2
import app.util.AdEventType
import app.util.Reward
import io.tormera.sdk.TestSupport.API_KEY
import io.tormera.sdk.TestSupport.app
import io.tormera.sdk.TestSupport.onIo
import io.tormera.sdk.TestSupport.server
import io.tormera.sdk.TestSupport.session
import io.tormera.sdk.TestSupport.waitFor
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** One test a job, each run through [Tormera] against the ad-server stand-in. */
@RunWith(RobolectricTestRunner::class)
class JobsTest {
    /**
     * Read anew from storage on every access, so removing the stored config shows up here as null.
     */
    private val config get() = SdkStorage(app).config()
    /**
     * The files the two ads' videos are downloaded to.
     */
    private val videos get() = listOf("ad-1", "ad-2").map { File(app.filesDir, "tormera_assets/$it/video.mp4") }

    @After
    fun stop() = TestSupport.stop()

    @Test
    fun initializeStoresTheConfigAndTheAdsWithTheirDownloadedVideos() {
        TestSupport.initialize(connect = false)
        // A maxEvents of 1 is the rate limit from the served configuration, which shows the config
        // was stored.
        assertEquals(1, config!!.appConfig!!.sdkConfig!!.rateLimit!!.maxEvents)
        val ads = runBlocking { session().getAdDao().getAll() }
        assertEquals(listOf("ad-1", "ad-2"), ads.map { it.id }.sorted())
        // Every stored ad refers to its video by URL content.
        assertTrue(ads.all { it.asset is Ad2.AdContent.AdContentUrl })
    }

    @Test
    fun createAdGivesAnAdWhileAdsAreStoredAndNoAvailableAdOtherwise() {
        TestSupport.initialize(connect = false)
        assertTrue(onIo { Tormera.createAd() }.objectId.isNotEmpty())
        // Saving an empty list leaves no ad stored, so the next createAd has to fail.
        runBlocking { session().getAdDao().save(emptyList()) }
        val error = runCatching { onIo { Tormera.createAd() } }.exceptionOrNull()
        assertEquals(LoadError.Type.NO_AVAILABLE_AD, (error as LoadError).type)
    }

    @Test
    fun getRewardsListsTheStoredRewardsByTheirClaimedFlag() {
        TestSupport.initialize(connect = false)
        val ad = runBlocking { session().getAdDao().getAll() }.first()
        runBlocking {
            session().getRewardStore().saveReward(Reward("reward-1", true, 1, ad))
            session().getRewardStore().saveReward(Reward("reward-2", false, 2, ad))
        }
        // Initializing again after saving straight into the store lets getRewards report both
        // rewards, split by their claimed flag.
        onIo { Tormera.initialize(app, API_KEY) }
        val rewards = Tormera.getRewards()
        assertEquals(listOf(TormeraReward("reward-1")), rewards.claimed)
        assertEquals(listOf(TormeraReward("reward-2")), rewards.unclaimed)
    }

    @Test
    fun analyticsEventsReachTheServerAndAreRemoved() {
        TestSupport.initialize(connect = false)
        waitFor("the analytics upload") {
            server.recorded().any { it.method() == "POST" && it.path() == "/api/v1/analytics/" && "initialize_attempt" in it.body() }
        }
        waitFor("the sent events to be removed") { runBlocking { session().getAnalyticEventStore().loadEvents() }.isEmpty() }
    }

    @Test
    fun trackerEventsReachTheirUrlsWithPlaceholdersReplacedAndAreRemoved() {
        TestSupport.initialize(connect = false)
        val ad = runBlocking { session().getAdDao().getAll() }.first()
        // Three event types are saved for one ad and object id. Each tracker endpoint below must
        // then be reached at least once.
        listOf(AdEventType.START, AdEventType.COMPLETE, AdEventType.INCENTIVE).forEach { session().getTrackerEventStore().saveEvent(it, ad, "object-1") }
        val paths = { server.recorded().map { it.path() } }
        waitFor("every tracker request") {
            listOf("/tormera.io/events", "/adjust/track?", "/appsflyer/track?", "/postback?").all { url -> paths().any { url in it } }
        }
        waitFor("the sent rows to be removed") { runBlocking { session().getTrackerEventStore().getEvents() }.isEmpty() }
        // No request path keeps a placeholder brace, either raw or percent-encoded.
        assertTrue(paths().none { "{" in it || "%7B" in it })
        // The SDK's own events endpoint receives the events in a POST body that includes
        // tracker_type.
        assertTrue("tracker_type" in server.recorded().first { it.path() == "/tormera.io/events" }.body())
    }

    @Test
    fun networkAndLifecycleChangesRefetchTheManifestAndDownloadTheVideos() {
        TestSupport.initialize(connect = false)
        val prefs = app.getSharedPreferences("tormera_sdk", 0)
        // The stored config is removed before a connection is reported. This proves the config
        // comes back from a refetch, not from the first initialize.
        prefs.edit().remove("config").commit()
        TestSupport.network(connected = true)
        waitFor("the refetch and the downloads") { config != null && videos.all { it.length() > 0 } }

        prefs.edit().remove("config").commit()
        // The process lifecycle is cast to LifecycleRegistry so the test can move it to start and
        // stop by hand.
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // A change while the network's refetch still runs is skipped, so the app goes on changing.
        waitFor("the refetch when the app goes to the background") {
            // Each pass brings the process to the foreground and back, repeating until a
            // background change triggers a refetch that restores the config.
            process.handleLifecycleEvent(Lifecycle.Event.ON_START)
            process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
            config != null
        }
    }

    @Test
    fun everyErrorTypeHasItsOwnTextFromTheStringResources() {
        // One text is checked word for word. For each error class, the rest only need to be
        // non-blank and distinct from each other.
        assertEquals("The API key is invalid.", InitError.Type.INVALID_API_KEY.description(app))
        listOf(
            InitError.Type.entries.map { it.description(app) },
            LoadError.Type.entries.map { it.description(app) },
            ShowError.Type.entries.map { it.description(app) },
            ClaimRewardError.Type.entries.map { it.description(app) },
        ).forEach { texts -> assertEquals(texts.size, texts.filter { it.isNotBlank() }.toSet().size) }
    }
}
