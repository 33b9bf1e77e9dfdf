/*
 * Records analytics events and per-kind attempt counters into a local event database and reads
 * them back for delivery. Each record method bumps one counter in the transport-held QueryCounts,
 * logs an event carrying the new value, then saves the counters. Every event goes through
 * saveEvent, which merges enriched payload fields with the event's params, tags the event with
 * session and cookie ids, and inserts it on an IO coroutine. Reads map stored rows back to
 * AnalyticEvent with ISO timestamps.
 */
package ad.events

import android.content.Context
import app.util.Ad
import app.util.AdType
import app.model.AnalyticEvent
import app.storage.EventDao
import app.storage.QueryCounts
import app.state.ObserverRegistry.Subscription
import app.storage.Transport
import app.payload.Logger
import app.payload.PayloadEnricher
import app.util.toIsoDate
import com.google.gson.Gson
import identity.IdentityModule
import io.tormera.sdk.internal.storage.database.StorableAnalyticEvent
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class AnalyticEventStore(
    private val context: Context,
    private val database: EventDao<StorableAnalyticEvent>,
    private val idProvider: IdentityModule,
    private val payloadEnricher: PayloadEnricher,
    private val storage: Transport,
    private val logger: Logger
) : ScreenRouter {

    /**
     * All four record methods follow the same load, increment, log, save order and differ only in
     * the counter and event name.
     */
    override fun recordInitializeAttempt() {
        // With nothing stored yet, a fresh QueryCounts is used, so counting starts from its
        // defaults.
        val queryCounts = storage.load() ?: QueryCounts()
        queryCounts.initializeCount += 1

        // The count sent is the value after the increment: a loaded count of 4 is reported as "5".
        logEvent(
            ScreenEvents(
                "initialize_attempt",
                hashMapOf("count" to queryCounts.initializeCount.toString())
            )
        )

        // Counters are saved after logEvent returns, and the event insert itself is only queued by
        // then.
        storage.save(queryCounts)
    }

    override fun recordLoadAttempt() {
        val queryCounts = storage.load() ?: QueryCounts()
        queryCounts.loadCount += 1

        logEvent(
            ScreenEvents(
                "load_attempt",
                hashMapOf("count" to queryCounts.loadCount.toString())
            )
        )

        storage.save(queryCounts)
    }

    override fun recordShowAttempt() {
        val queryCounts = storage.load() ?: QueryCounts()
        queryCounts.showCount += 1

        logEvent(
            ScreenEvents(
                "show_attempt",
                hashMapOf("count" to queryCounts.showCount.toString())
            )
        )

        storage.save(queryCounts)
    }

    override fun recordCrAttempt() {
        val queryCounts = storage.load() ?: QueryCounts()
        queryCounts.crCount += 1

        logEvent(
            ScreenEvents(
                "cr_attempt",
                hashMapOf("count" to queryCounts.crCount.toString())
            )
        )

        storage.save(queryCounts)
    }

    override suspend fun loadEvents(): List<AnalyticEvent> {
        logger.d("Loading events from database")
        // Stored timestamps are epoch milliseconds from saveEvent and are turned back into ISO
        // date strings here.
        return database.query().map { event ->
            AnalyticEvent(
                id = event.id,
                name = event.name,
                timestamp = Date(event.timestamp).toIsoDate(),
                payload = event.payload,
                sessionId = event.sessionId,
                cookieId = event.cookieId
            )
        }
    }

    override fun observeEvents(changed: () -> Unit): Subscription {
        logger.d("Observing events")
        // The callback is invoked by the dao on StorableAnalyticEvent changes; the returned
        // Subscription is how the caller stops observing.
        return database.observe(entityClass = StorableAnalyticEvent::class.java, listener = changed)
    }

    override fun clearEvents() {
        logger.d("Clearing events")
        // The clear runs on a new IO scope, so this returns before rows are gone and a read right
        // after may still see them.
        CoroutineScope(Dispatchers.IO).launch {
            logger.d("Clearing events from database")
            database.clear()
        }
    }

    override fun deleteEvents(ids: List<String>) {
        logger.d(ids.joinToString())
        // Deletion is queued the same way, so callers cannot tell when the listed ids are actually
        // removed.
        CoroutineScope(Dispatchers.IO).launch {
            logger.d("Deleting events from database")
            database.delete(ids)
        }
    }

    /**
     * Plain events carry no ad type or ad id into the enricher.
     */
    override fun logEvent(event: ScreenEvents) = saveEvent(event, null, null)

    override fun logAdEvent(event: ScreenEvents, ad: Ad) =
        saveEvent(event, ad.advertising.type, ad.objectId)

    override fun saveEvent(event: ScreenEvents, adType: AdType?, adId: String?) {
        logger.d("${event.name} saved into database")
        logger.d(event.toString())
        // One Date serves both the payload's ISO time and the stored millisecond timestamp, so the
        // two always match.
        val timestamp = Date()
        // The event's params are added after the enriched fields, so on a shared key the event's
        // own value wins.
        val payload = payloadEnricher.buildPayload(
            context,
            adType,
            adId,
            timestamp.toIsoDate()
        ) + event.params
        // The stored record is built right away, so ids and time are those of the call
        val storableEvent = StorableAnalyticEvent(
            id = UUID.randomUUID().toString(),
            name = event.name,
            timestamp = timestamp.time,
            sessionId = idProvider.sessionIds.sessionId,
            cookieId = idProvider.cookieIds.cookieId,
            payload = Gson().toJson(payload)
        )
        // Only the insert is deferred; callers get no result or error from it.
        CoroutineScope(Dispatchers.IO).launch {
            logger.d("$event")
            database.insert(arrayOf(storableEvent))
        }
    }
}
