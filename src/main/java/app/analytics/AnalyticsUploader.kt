/*
 * Decides whether a batch of queued analytic events is due for upload, posts them as JSON to the
 * analytics endpoint, and then removes the sent ids from the repository's analytic event store. A
 * batch is sent once it reaches the rate limit's event count, or once the limit's interval has
 * passed since the timestamp of the list's last event. The rate limit comes from stored config,
 * with 30 minutes and 20 events as the fallback. A failed post leaves the events in place for a
 * later call.
 */
package app.analytics

import ad.events.Reporter
import app.config.RateLimit
import app.content.Reader
import app.content.RequestBuilder
import app.payload.DateUtils
import app.payload.Logger
import app.storage.EventStorage
import app.model.AnalyticEvent
import app.network.ServerConfig
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.util.Date

class AnalyticsUploader(private val apiKey: String, private val httpClient: Reader, private val repository: Reporter, private val storage: EventStorage, private val logger: Logger): EventUploader {
    override suspend fun uploadEvents(events: List<AnalyticEvent>) {
        logger.log()
        val rateLimit = storage.config()?.appConfig?.sdkConfig?.rateLimit ?: RateLimit(intervalMinutes = 30, maxEvents = 20)
        // Upload once enough events are queued or the interval after the last event has passed.
        var shouldSend = events.size >= rateLimit.maxEvents
        if (events.isNotEmpty()) {
            // The interval in minutes becomes milliseconds and is added to the last event's parsed
            // time; for example, 30 minutes adds 1,800,000 ms.
            val rateLimitDateMillis = rateLimit.intervalMinutes * 60 * 1000 + DateUtils.parse(events.last().timestamp).time
            val rateLimitDate = Date(rateLimitDateMillis)
            val now = Date()
            logger.log("upload rate-limited until: $rateLimitDate.")
            shouldSend = shouldSend || now.after(rateLimitDate)
        }
        if (!shouldSend) {
            logger.log("${events.size} more events needed.")
            return
        }
        val eventIds = events.map { it.id }
        try {
            // Any exception from the request returns early, before any ids are deleted.
            postEvents(events)
        } catch (e: Exception) {
            logger.log("error sending events")
            logger.log()
            // On a failed post the events stay queued because deleteEvents is skipped.
            return
        }
        try {
            logger.log("events successfully sent: ${events.joinToString()}")
            // A failed delete is only logged, so events that were already sent stay in the store
            // and can be posted again on a later call.
            repository.getAnalyticEventStore().deleteEvents(eventIds)
        } catch (e: Exception) {
            logger.log("error cleaning events")
        }
        logger.log()
    }


    private suspend fun postEvents(events: List<AnalyticEvent>): String {
        val analyticsApi = ServerConfig.baseUrl + "analytics/"
        // Each payload string is parsed by Gson into a generic object so that it is serialized as
        // nested JSON rather than as a quoted string.
        val analyticsEvents = events.map {
            AnalyticsEvent(
                eventId = it.id,
                eventType = it.name.lowercase(),
                timestamp = it.timestamp,
                sessionId = it.sessionId,
                cookieId = it.cookieId,
                payload = Gson().fromJson(it.payload, Any::class.java)
            )
        }

        // The API key travels as a header on every request and is never placed in the URL.
        val analyticsHeaders = mapOf(
            "Content-Type" to "application/json",
            "Accept" to "application/json",
            "apiKey" to apiKey
        )

        logger.log("request - url = $analyticsApi")

        val request = RequestBuilder(analyticsApi, emptyMap(), headers = analyticsHeaders, body = analyticsEvents).build()
        // The response string is returned, but uploadEvents does not use it.
        return httpClient.readString(request)
    }

    private class AnalyticsEvent(
        @SerializedName("id") val eventId: String,
        @SerializedName("event_type") val eventType: String,
        @SerializedName("timestamp") val timestamp: String,
        @SerializedName("session_id") val sessionId: String,
        @SerializedName("cookie_id") val cookieId: String,
        @SerializedName("payload") val payload: Any
    )
}
