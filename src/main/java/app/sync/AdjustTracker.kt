/*
 * Sends "adjust" events: track filters the batch, then launches one IO coroutine whose child async
 * blocks each fill placeholders in the event's tracker URL, request it through the Reader, and on
 * success remove that event id from the tracker event store. The returned Job finishes only after
 * awaitAll has joined every child.
 */
package app.sync

import app.content.Reader
import app.content.RequestBuilder
import app.payload.Logger
import app.util.AdEvent
import app.util.belongsTo
import ad.events.EventRepository
import identity.IdentityModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

/**
 * Calls the tracking URL of every ad event that has the "adjust" source,
 * concurrently on IO coroutines.
 * Each event that was sent is deleted from the repository;
 * a failed one is only logged.
 */
internal class AdjustTracker(
    private val idProvider: IdentityModule,
    private val httpClient: Reader,
    private val repository: EventRepository,
    private val logger: Logger
) : EventSender {

    /**
     * Returns null rather than a Job when nothing matches, so a caller collecting jobs with
     * mapNotNull skips this sender.
     */
    override suspend fun track(events: List<AdEvent>): Job? {
        logger.d(javaClass, "track() - 'queued' -> tracking [$events] in [$this]")
        val adjustEvents = events.filter { it.belongsTo("adjust") }
        if (adjustEvents.isEmpty()) {
            logger.d(javaClass, "track() - 'no adjust events to track'")
            return null
        }

        return CoroutineScope(Dispatchers.IO).launch {
            logger.d(javaClass, "track() - 'sending' -> tracking [$events] in [$this]")

            // Each async block catches its own exceptions, so one failed request neither cancels
            // the others nor makes awaitAll throw.
            adjustEvents.map { adEvent ->
                async(Dispatchers.IO) {
                    val clickId = adEvent.id
                    logger.d(javaClass, "track() - 'sending' {clickId=${clickId}}")

                    // A null advertising id becomes an empty string. replacePlaceholders swaps
                    // only query values exactly equal to these keys, so click_id={click_id}
                    // becomes the event id.
                    val placeholders = mapOf(
                        "{adv_id}" to idProvider.contextStore.getAdvertisingId().orEmpty(),
                        "{click_id}" to clickId
                    )
                    val adjustedUrl = replacePlaceholders(
                        adEvent.tracker,
                        placeholders
                    )
                    try {
                        httpClient.readString(RequestBuilder(adjustedUrl).build())
                        logger.d(javaClass, "track() - 'success' {clickId=${clickId}}")
                        // Removal runs only after readString returns without throwing, so failed
                        // events remain in the store.
                        repository.getTrackerEventStore().removeEvents(listOf(clickId))
                    } catch (e: Exception) {
                        logger.d(javaClass, "track() - 'fail' {clickId=${clickId}}")
                    }
                }
            }.awaitAll()

            logger.d(javaClass, "track() - 'done'")
        }
    }
}
