/*
 * Stores ad tracking events through an event DAO and reads them back as AdEvent values. saveEvent
 * picks the tracker list that matches the event type and builds one stored record per tracker, all
 * sharing one timestamp, session id, cookie id and JSON payload, then inserts them on an IO
 * coroutine. getEvents maps the stored records back, while removeEvents and clearAll delete on IO
 * coroutines and return at once, so a read made right after them may still see the rows.
 * observeChanges hands the callback to the DAO's observer and returns its Subscription.
 */
package ad.events

import android.content.Context
import app.payload.DateUtils
import app.payload.Logger
import app.payload.PayloadEnricher
import app.storage.EventDao
import app.state.ObserverRegistry.Subscription
import app.util.Ad
import app.util.AdEvent
import app.util.AdEventType
import app.util.Ad2 as Advertising
import com.google.gson.Gson
import identity.IdentityModule
import io.tormera.sdk.internal.storage.database.StorableAdvertisingEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Date
import java.util.UUID

class DatabaseEventStore(
    private val context: Context,
    private val database: EventDao<StorableAdvertisingEvent>,
    private val idProvider: IdentityModule,
    private val enricher: PayloadEnricher,
    private val logger: Logger,
) : EventStore {
    /**
     * The stored timestamp is epoch milliseconds and is formatted back to a string here. The type
     * is found by comparing each AdEventType's value() string with the stored type.
     */
    override suspend fun getEvents(): List<AdEvent> {
        logger.v("${javaClass.simpleName}: getEvents")
        return database.query().mapNotNull { storableEvent: StorableAdvertisingEvent ->
            // Stored events whose type no longer matches a known event type are skipped
            val type = AdEventType.values().firstOrNull { it.value() == storableEvent.type } ?: return@mapNotNull null
            AdEvent(
                id = storableEvent.id,
                advertisingId = storableEvent.advertisingId,
                timestamp = DateUtils.format(Date(storableEvent.timestamp)),
                type = type,
                tracker = storableEvent.tracker,
                payload = storableEvent.payload,
                sessionId = storableEvent.sessionId,
                cookieId = storableEvent.cookieId
            )
        }
    }

    override fun removeEvents(ids: List<String>) {
        logger.v("${javaClass.simpleName}: removeEvents ${ids.joinToString()}")
        // A new scope is created on each call and the method returns before the delete runs, so
        // the caller gets no completion signal or error from it.
        CoroutineScope(Dispatchers.IO).launch {
            logger.v("${javaClass.simpleName}: removeEvents")
            database.delete(ids)
        }
    }

    override fun observeChanges(changed: () -> Unit): Subscription {
        logger.v("${javaClass.simpleName}: observeChanges")
        return database.observe(StorableAdvertisingEvent::class.java, changed)
    }

    override fun clearAll() {
        logger.v("${javaClass.simpleName}: clearAll")
        CoroutineScope(Dispatchers.IO).launch {
            logger.v("${javaClass.simpleName}: clearAll")
            database.clear()
        }
    }

    override fun saveEvent(event: AdEventType, ad: Ad) {
        saveEvent(event, ad.advertising, ad.objectId)
    }

    override fun saveEvent(event: AdEventType, advertising: Advertising, objectId: String) {

        logger.v("${javaClass.simpleName}: saveEvent $event advertising=${advertising.id}")
        // Because the when is used as an expression over the enum, every AdEventType needs its own
        // branch. COMPLETE and PERCENT_100 read separate tracker lists.
        val events: List<StorableAdvertisingEvent> = when (event) {
            AdEventType.START -> storableEvents(advertising, advertising.trackers.start, event, objectId)
            AdEventType.PERCENT_0_SKIPPABLE -> storableEvents(advertising, advertising.trackers.percent0Skippable, event, objectId)
            AdEventType.PERCENT_25 -> storableEvents(advertising, advertising.trackers.percent25, event, objectId)
            AdEventType.PERCENT_50 -> storableEvents(advertising, advertising.trackers.percent50, event, objectId)
            AdEventType.PERCENT_75 -> storableEvents(advertising, advertising.trackers.percent75, event, objectId)
            AdEventType.COMPLETE -> storableEvents(advertising, advertising.trackers.complete, event, objectId)
            AdEventType.PERCENT_100 -> storableEvents(advertising, advertising.trackers.percent100, event, objectId)
            AdEventType.INCENTIVE -> storableEvents(advertising, advertising.trackers.incentive, event, objectId)
            AdEventType.PRE_LOAD -> storableEvents(advertising, advertising.trackers.preLoad, event, objectId)
            AdEventType.BACK_FILL -> storableEvents(advertising, advertising.trackers.backFill, event, objectId)
            AdEventType.REWARD_CLICK -> storableEvents(advertising, advertising.trackers.rewardClick, event, objectId)
            AdEventType.REWARD_IMPRESSION -> storableEvents(advertising, advertising.trackers.rewardImpression, event, objectId)
        }
        // The records are built on the calling thread before the launch, so their timestamp is the
        // call time, not the insert time. An empty tracker list leads to an insert of an empty
        // array.
        CoroutineScope(Dispatchers.IO).launch {
            logger.v("${javaClass.simpleName}: saveEvent $event")
            database.insert(events.toTypedArray())
        }
    }

    @Suppress("LongParameterList")
    private fun storableEvents(
        advertising: Advertising,
        trackers: List<String>,
        event: AdEventType,
        objectId: String
    ): List<StorableAdvertisingEvent> {
        // One Date serves every record. For example, three start trackers give three rows with the
        // same timestamp and payload, told apart only by their random UUID ids and tracker values.
        val date = Date()
        val sessionId = idProvider.sessionIds.sessionId
        val cookieId = idProvider.cookieIds.cookieId
        val userDefaultPayload = mapOf(
            "tracker_type" to event.value(),
            "do_not_track" to "true",
            "app_version" to "None",
            "isp" to "None",
            "city" to "None"
        )
        val baseDefaultPayload =
            enricher.buildPayload(context, advertising, objectId, DateUtils.format(date))
        // With map plus, the right-hand map wins on duplicate keys. If the enricher also returns
        // "city", its value replaces "None".
        val defaultPayload = userDefaultPayload + baseDefaultPayload
        // The same defaultPayload is serialized again for each tracker, so every row carries
        // identical JSON.
        return trackers.map { tracker: String ->
            StorableAdvertisingEvent(
                id = UUID.randomUUID().toString(),
                advertisingId = advertising.id,
                timestamp = date.time,
                type = event.value(),
                tracker = tracker,
                payload = Gson().toJson(defaultPayload),
                sessionId = sessionId,
                cookieId = cookieId,
            )
        }
    }
}
