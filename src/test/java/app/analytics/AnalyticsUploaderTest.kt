/*
 * Checks AnalyticsUploader against a local stub server with a limit of 2 events or 30 minutes. One
 * event stays stored, two are sent together and removed, and an event older than the interval is
 * sent alone.
 */
package app.analytics

import ad.events.ScreenEvents
import adserver.AdServer
import app.SdkStorage
import app.config.AppConfig
import app.config.RateLimit
import app.config.SdkConfig
import app.config.StoredConfig
import app.content.OkHttpFetcher
import app.model.AnalyticEvent
import app.network.ServerConfig
import app.payload.DateUtils
import app.payload.LogTagHolder
import app.state.NetworkMonitor
import io.tormera.sdk.TestSupport
import java.io.File
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AnalyticsUploaderTest {
    @Test
    fun uploadsOnceEnoughEventsWaitOrTheIntervalHasPassedAndRemovesWhatWasSent() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val logger = LogTagHolder("AnalyticsUploaderTest")
        val storage = SdkStorage(context)
        val network = NetworkMonitor(context, logger, Dispatchers.IO)
        val repository = TestSupport.memoryStores(storage, network, logger)
        // At most 2 events or 30 minutes; these two limits drive every case below.
        storage.saveConfig(StoredConfig(AppConfig(sdkConfig = SdkConfig(RateLimit(intervalMinutes = 30, maxEvents = 2)))))
        // Port 0 lets the stub server take a free port.
        val server = AdServer.start(0, File("stubs/adserver/data"))
        // Points the SDK's requests at the stub server.
        ServerConfig.baseUrl = server.apiBaseUrl()
        val uploader = AnalyticsUploader(TestSupport.API_KEY, OkHttpFetcher(network, logger, OkHttpClient()), repository, storage, logger)
        val events = repository.getAnalyticEventStore()
        // Polls because logging an event does not wait until the event is stored.
        suspend fun stored(count: Int): List<AnalyticEvent> {
            withTimeout(5000) { while (events.loadEvents().size != count) delay(20) }
            return events.loadEvents()
        }
        fun uploads() = server.recorded().filter { it.path() == "/api/v1/analytics/" }.map { it.body() }

        events.logEvent(ScreenEvents("first", emptyMap()))
        uploader.uploadEvents(stored(1))
        // 1 event, below maxEvents 2 and within the interval, so nothing is sent.
        assertEquals(0, uploads().size)
        events.logEvent(ScreenEvents("second", emptyMap()))
        uploader.uploadEvents(stored(2))
        // The second event reaches the limit of 2, and both go out in a single request.
        assertTrue(uploads().single().let { it.contains("\"event_type\":\"first\"") && it.contains("\"event_type\":\"second\"") })
        // Waits until the sent events have been removed from the store.
        stored(0)

        // Timestamped 31 minutes ago, past the 30-minute interval, so this single event is sent at
        // once.
        val late = AnalyticEvent("late-1", "late", DateUtils.format(Date(System.currentTimeMillis() - 31 * 60_000)), "{}", "session", "cookie")
        uploader.uploadEvents(listOf(late))
        assertEquals(2, uploads().size)
        assertTrue(uploads()[1].contains("\"id\":\"late-1\""))
        server.stop()
    }
}
