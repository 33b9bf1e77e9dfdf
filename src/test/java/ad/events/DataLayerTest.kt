/*
 * Runs under Robolectric against the stores that TestSupport.memoryStores returns. Each test
 * writes through one store, the ad list, rewards, tracker events or analytics events, and checks
 * what comes back. Where a write may not show at once, the tests poll with awaitValue.
 */
package ad.events

import ad.cache.LoadListener
import app.SdkStorage
import app.payload.LogTagHolder
import app.session.RewardsManager
import app.state.NetworkMonitor
import app.util.Ad
import app.util.Ad2
import app.util.AdEventType
import app.util.AdType
import app.util.Reward
import io.tormera.sdk.TestSupport
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import player.ExoPlayerControl

/**
 * The stores over a real Room database: what they save is what they read back.
 */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val logger = LogTagHolder("DataLayerTest")
    private val storage = SdkStorage(context)
    /**
     * JUnit creates a new instance for each test method, so every test gets the stores built for
     * its own instance.
     */
    private val repository = TestSupport.memoryStores(storage, NetworkMonitor(context, logger, Dispatchers.IO), logger)

    /**
     * Only the id and asset vary, so the equality checks also compare every other field. Two start
     * trackers and one click tracker give the three rows expected in
     * anAdEventStoresOneRowPerTrackerUrl.
     */
    private fun storedAd(id: String, asset: Ad2.AdContent?): Ad2 {
        val none = emptyList<String>()
        val start = listOf("http://127.0.0.1/tormera.io/events", "http://127.0.0.1/postback?click_id={click_id}")
        val trackers = Ad2.Trackers(start, none, none, none, none, none, none, none, none, none, listOf("http://127.0.0.1/click"), none)
        return Ad2(id, Ad2.App("com.example.$id"), Ad2.Stats(1.0), AdType.VIDEO, 1, null, Ad2.Source("http://127.0.0.1/$id.mp4"),
            asset, true, trackers, Ad2.Creative(Ad2.Dimensions("Example", "http://127.0.0.1/icon.png")))
    }

    /**
     * A shown ad wraps ad-1, with a null asset, under its own objectId, so the tests can tell the
     * object id from the ad id.
     */
    private fun shownAd(objectId: String) = Ad(objectId, storedAd("ad-1", null), ExoPlayerControl("video.mp4", logger))

    /**
     * Polls every 20 ms and fails with a timeout after 5 s if the condition never holds.
     */
    private fun <T> awaitValue(read: suspend () -> T, until: (T) -> Boolean): T = runBlocking {
        withTimeout(5000) {
            var value = read()
            while (!until(value)) { delay(20); value = read() }
            value
        }
    }

    @Test
    fun storedAdsKeepTheirAssetAndSaveReplacesTheList() = runBlocking {
        val ads = repository.getAdDao()
        ads.save(listOf(storedAd("ad-1", Ad2.AdContent.AdContentUrl("ad-1/video.mp4")), storedAd("ad-2", Ad2.AdContent.AdContentFailure(IOException("gone")))))
        val read = ads.getAll().associateBy { it.id }
        // ad-1 is compared whole, but ad-2 only by its message, because the failure comes back as
        // a new Exception and exceptions compare by identity.
        assertEquals(storedAd("ad-1", Ad2.AdContent.AdContentUrl("ad-1/video.mp4")), read["ad-1"])
        assertEquals("gone", (read.getValue("ad-2").asset as Ad2.AdContent.AdContentFailure).error.message)

        // Saving only ad-3 replaces the list, so ad-1 and ad-2 are gone and single() finds exactly
        // one row.
        ads.save(listOf(storedAd("ad-3", Ad2.AdContent.AdContentEmpty)))
        ads.markSynced(ads.getAll())
        val synced = ads.getAll().single()
        assertEquals("ad-3", synced.id)
        assertEquals(Ad2.AdContent.AdContentEmpty, synced.asset)
        // After markSynced, the row read back is expected not to be outdated.
        assertFalse(synced.isOutdated)
    }

    @Test
    fun anEarnedRewardIsStoredUnclaimedAndClaimedInPlace() = runBlocking {
        val topUps = mutableListOf<List<Reward>>()
        val sheets = object : LoadListener {
            override fun onLoaded(rewards: List<Reward>) { topUps += rewards }
            override fun onFailed(ads: List<Ad2>) {}
            override fun display(reward: Reward, activity: android.app.Activity, callback: ad.cache.ErrorCallback) {}
        }
        // The LoadListener records each list passed to onLoaded, so the test can check the
        // unclaimed rewards after each step.
        val manager = RewardsManager(NetworkMonitor(context, logger, Dispatchers.IO), repository.getRewardStore(), sheets, logger)

        val earned = manager.loadRewards(shownAd("object-1"))
        // The reward id is the shown object's id, object-1, not the ad id ad-1.
        assertEquals("object-1", earned.reward.id)
        assertEquals(listOf("object-1"), earned.rewards.map { it.id })
        assertEquals(listOf("object-1"), topUps.last().map { it.id })

        manager.claim(manager.loadEarnedRewards().single())
        val all = manager.getAllRewards().single()
        assertTrue(all.claimed)
        assertEquals("com.example.ad-1", all.advertising.app.appId)
        // The claimed reward keeps its ad, and the last list passed on is empty because nothing is
        // left unclaimed.
        assertTrue(topUps.last().isEmpty())
    }

    @Test
    fun anAdEventStoresOneRowPerTrackerUrl() {
        val events = repository.getTrackerEventStore()
        var changes = 0
        events.observeChanges { changes++ }
        events.saveEvent(AdEventType.START, shownAd("object-1"))
        events.saveEvent(AdEventType.REWARD_CLICK, storedAd("ad-1", null), "object-1")

        // 3 rows = 2 start trackers from the START event + 1 click tracker from the REWARD_CLICK
        // event.
        val stored = awaitValue({ events.getEvents() }) { it.size == 3 }
        assertEquals(setOf(AdEventType.START, AdEventType.REWARD_CLICK), stored.map { it.type }.toSet())
        // Sorting by type expects the START rows first, in the order the start trackers are
        // listed, then the click tracker.
        assertEquals(storedAd("ad-1", null).trackers.start + "http://127.0.0.1/click", stored.sortedBy { it.type }.map { it.tracker })
        // Both events carry object-1: the first takes it from the shown ad, the second is given it
        // explicitly.
        assertTrue(stored.all { it.advertisingId == "ad-1" && it.payload.contains("\"event_object_id\":\"object-1\"") })

        events.removeEvents(stored.filter { it.type == AdEventType.START }.map { it.id })
        assertEquals(listOf(AdEventType.REWARD_CLICK), awaitValue({ events.getEvents() }) { it.size == 1 }.map { it.type })
        // The change observer must have been called at least once.
        awaitValue({ changes }) { it > 0 }
    }

    @Test
    fun analyticEventsCarryTheShownAdAndAreDeletedOnceSent() {
        val router = repository.getAnalyticEventStore()
        router.logAdEvent(ScreenEvents.PlaybackEvents.shown, shownAd("object-1"))
        router.logEvent(ScreenEvents.ErrorEvents.ErrorEventMapper.map("boom"))

        val stored = awaitValue({ router.loadEvents() }) { it.size == 2 }
        // Events are expected back in the order they were logged.
        assertEquals(listOf("shown", "error"), stored.map { it.name })
        assertTrue(stored[0].payload.contains("\"ad_id\":\"object-1\""))
        assertTrue(stored[1].payload.contains("\"message\":\"boom\""))

        router.deleteEvents(stored.map { it.id })
        // Deleting by the stored ids leaves the store empty.
        awaitValue({ router.loadEvents() }) { it.isEmpty() }
    }
}
