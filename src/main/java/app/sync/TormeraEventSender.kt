/*
 * Decides on each call whether the events accepted by belongsTo("tormera.io") may be flushed, and
 * if so posts them grouped by tracker URL with JSON bodies and an apiKey header. The count
 * threshold and the time window both come from stored config. If neither allows sending, track
 * returns null. Otherwise one detached IO coroutine runs a parallel job per URL. A group's events
 * are deleted from the tracker store only if its request does not throw.
 */
package app.sync

import app.config.RateLimit
import app.content.Reader
import app.content.RequestBuilder
import app.payload.DateUtils
import app.payload.Logger
import app.storage.EventStorage
import app.util.AdEvent
import app.util.belongsTo
import ad.events.EventRepository
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

/**
 * Sends events tagged for "tormera.io" in batches, one request per distinct URL, but only once the
 * batch is large enough or the rate-limit window has passed.
 */
class TormeraEventSender(
    private val apiKey: String,
    private val httpClient: Reader,
    private val repository: EventRepository,
    private val storage: EventStorage,
    private val logger: Logger
) : EventSender {

    override suspend fun track(pendingEvents: List<AdEvent>): Job? {
        "send".log()
        val tormeraEvents = pendingEvents.filter { pendingEvent ->
            pendingEvent.belongsTo("tormera.io")
        }

        // A null anywhere along this config chain falls back to the RateLimit default below.
        val rateLimit = storage.config()
            ?.appConfig
            ?.sdkConfig
            ?.rateLimit
            ?: RateLimit(10L, 20)

        // For example, with maxEvents 20, twenty tormera events set overLimit even if the window
        // has not passed; events of other trackers are not counted here.
        val overLimit = tormeraEvents.size >= rateLimit.maxEvents
        // The window is measured from the last element of all pending events, not only the tormera
        // ones; with intervalMinutes 10 and a last event at 12:00, sending is allowed after 12:10.
        val overExpiredDate = if (pendingEvents.isNotEmpty()) {
            val lastEventDate = DateUtils.parse(pendingEvents.last().timestamp)
            // Converts minutes to milliseconds, so 10 minutes becomes 600000.
            val millisecondsLimiting = rateLimit.intervalMinutes * 60 * 1000
            val expiredDate = Date(lastEventDate.time + millisecondsLimiting)
            "last event date: $expiredDate".log()
            // The comparison uses the device's current clock, so a clock set backwards postpones
            // sending.
            Date().after(expiredDate)
        } else false


        if (overExpiredDate || overLimit) {

            // The tracker URL becomes the batch key; for example, five events spread over two URLs
            // produce two requests.
            val groupedEvents = tormeraEvents.groupBy { it.tracker }
            // Empty here means no tormera events at all, which can happen when the window expired
            // because of other trackers' events.
            if (groupedEvents.isEmpty()) {
                "Events with tormera are not found".log()
                return null
            }

            return CoroutineScope(Dispatchers.IO).launch {
                "current coroutine with tormera".log()
                val sendEventsDeferred = groupedEvents.map { eventsByUrl ->
                    async(Dispatchers.IO) {
                        val url = eventsByUrl.key
                        "start event by url, id: $url".log()

                        try {
                            sendRequest(
                                url = url,
                                events = eventsByUrl.value
                            )
                            "events with url $url sent, and remove".log()
                            // Only this group's ids are removed, so a failure at one URL leaves
                            // its events pending without affecting other groups.
                            repository.getTrackerEventStore().removeEvents(eventsByUrl.value.map { it.id })
                        } catch (e: Exception) {
                            "error with events by url: $url".log()
                        }
                        Unit
                    }
                }

                sendEventsDeferred.awaitAll()
                "all tormera evens sent".log()
            }
        } else {
            "send to event: ${tormeraEvents.size}, skip".log()
            return null
        }
    }


    private suspend fun sendRequest(url: String, events: List<AdEvent>) {

        // Each stored payload string is parsed by Gson into a generic object, so it is embedded as
        // nested JSON rather than as a quoted string.
        val payloads = events.map {
            EventPayload(
                id = it.id,
                trackerType = it.type.value(),
                timestamp = it.timestamp,
                sessionId = it.sessionId,
                cookieId = it.cookieId,
                payload = Gson().fromJson(it.payload, Any::class.java)
            )
        }

        val headers = mapOf(
            "Content-Type" to "application/json",
            "Accept" to "application/json",
            "apiKey" to apiKey
        )
        "request - url = $url".log()

        // Arguments are positional: the URL, an empty map, the headers, and the payload list as
        // the body.
        val request = RequestBuilder(
            url,
            emptyMap(),
            headers,
            payloads
        ).build()

        httpClient.readString(request)
    }

    /**
     * The SerializedName annotations set the snake_case keys that appear in the JSON for each
     * field.
     */
    class EventPayload(
        @SerializedName("id")
        private val id: String,
        @SerializedName("tracker_type")
        private val trackerType: String,
        @SerializedName("timestamp")
        private val timestamp: String,
        @SerializedName("session_id")
        private val sessionId: String,
        @SerializedName("cookie_id")
        private val cookieId: String,
        @SerializedName("payload")
        private val payload: Any
    )

}
