/*
 * Checks that TrackerGroup sends each stored tracker event through the sender that owns its URL,
 * fills the URL's placeholders, and removes from the store only the events that were actually
 * sent. One START event is saved for an ad whose first tracker list holds five URLs, and the group
 * tracks the stored rows. The test then compares the requests the local ad server recorded and the
 * rows left in the store.
 */
package app.sync

import adserver.AdServer
import android.net.Uri
import app.SdkStorage
import app.config.AppConfig
import app.config.RateLimit
import app.config.SdkConfig
import app.config.StoredConfig
import app.content.OkHttpFetcher
import app.payload.DeviceInfo
import app.payload.LogTagHolder
import app.state.NetworkMonitor
import app.util.Ad2
import app.util.AdEvent
import app.util.AdEventType
import app.util.AdType
import identity.IdentityModule
import io.tormera.sdk.TestSupport
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TrackerGroupTest {
    @Test
    fun eachSenderCallsItsOwnUrlsWithThePlaceholdersFilledAndRemovesOnlyWhatWasSent() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val logger = LogTagHolder("TrackerGroupTest")
        val storage = SdkStorage(context)
        val network = NetworkMonitor(context, logger, Dispatchers.IO)
        val identity = IdentityModule(context, storage)
        val repository = TestSupport.memoryStores(storage, network, logger, identity)
        storage.saveConfig(StoredConfig(AppConfig(sdkConfig = SdkConfig(RateLimit(intervalMinutes = 30, maxEvents = 1)))))
        val server = AdServer.start(0, File("stubs/adserver/data"))
        val http = OkHttpFetcher(network, logger, OkHttpClient())
        val group = TrackerGroup(listOf(TormeraEventSender(TestSupport.API_KEY, http, repository, storage, logger),
            AdjustTracker(identity, http, repository, logger), AppsFlyerEventSender(identity, http, repository, logger),
            PostbackSender(identity, http, repository, logger)), logger)
        // This is the query the AppsFlyer and postback senders are expected to produce from their
        // device_model and os_version placeholders, URL-encoded with Uri.encode.
        val device = "device_model=${Uri.encode(DeviceInfo.deviceModel)}&os_version=${Uri.encode(DeviceInfo.osVersion)}"
        // Nothing is expected to listen on port 1 of loopback, so this postback cannot be
        // delivered and its row must stay in the store.
        val unreachable = "http://127.0.0.1:1/postback?click_id={click_id}"
        val urls = listOf("/tormera.io/events", "/adjust/track?click_id={click_id}&adv_id={adv_id}",
            "/appsflyer/track?click_id={click_id}&gaid={gaid}&device_model={device_model}&os_version={os_version}",
            "/postback?click_id={click_id}&device_model={device_model}&os_version={os_version}").map { server.baseUrl() + it } + unreachable
        val none = emptyList<String>()
        val ad = Ad2("ad-1", Ad2.App("com.example.game"), Ad2.Stats(1.0), AdType.VIDEO, 1, null, Ad2.Source("video.mp4"), null, false,
            Ad2.Trackers(urls, none, none, none, none, none, none, none, none, none, none, none), Ad2.Creative(Ad2.Dimensions("", "")))
        val events = repository.getTrackerEventStore()
        suspend fun stored(count: Int): List<AdEvent> {
            // Polls every 20 ms until the store holds exactly count rows and throws on a 5 s
            // timeout. Rows appear and disappear after the call that causes them has returned,
            // which is why polling is needed.
            withTimeout(5000) { while (events.getEvents().size != count) delay(20) }
            return events.getEvents()
        }
        events.saveEvent(AdEventType.START, ad, "object-1")
        // The single START event becomes five rows. Each row's id is keyed by its URL path, so the
        // expected click_id of every request can be built.
        val id = stored(5).associate { it.tracker.substringAfter(server.baseUrl()).substringBefore("?") to it.id }

        group.track(events.getEvents()).join()
        // click_id carries the row's id, and placeholders with no value, such as adv_id and gaid,
        // are sent empty. Sorting keeps the comparison independent of the order in which requests
        // arrive.
        assertEquals(listOf("GET /adjust/track?click_id=${id["/adjust/track"]}&adv_id=",
            "GET /appsflyer/track?click_id=${id["/appsflyer/track"]}&gaid=&$device",
            "GET /postback?click_id=${id["/postback"]}&$device", "POST /tormera.io/events"),
            server.recorded().map { "${it.method()} ${it.path()}" }.sorted())
        // Only the undeliverable postback is left, so the four sent rows were removed.
        assertEquals(listOf(unreachable), stored(1).map { it.tracker })
        server.stop()
    }
}
