/*
 * Sends each pending event accepted by belongsTo("appsflyer") as its own request to the event's
 * tracker URL, after substituting device model, OS version, advertising id and click id into that
 * URL. track returns null when nothing matches. Otherwise it launches one IO coroutine that runs
 * every request in parallel and waits for all of them. An event leaves the tracker event store
 * only after its request returns without throwing, so failed events remain stored.
 */
package app.sync

import app.content.Reader
import app.content.RequestBuilder
import app.payload.DeviceInfo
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

class AppsFlyerEventSender(
    val idProvider: IdentityModule,
    private val httpClient: Reader,
    private val repository: EventRepository,
    private val logger: Logger,
) : EventSender {

    override suspend fun track(pendingEvents: List<AdEvent>): Job? {
        "send".log()

        val appsFlyerEvents = pendingEvents.filter { pendingEvent ->
            pendingEvent.belongsTo("appsflyer")
        }

        if (appsFlyerEvents.isEmpty()) {
            "Events with apps are not found".log()
            // Returning null instead of a Job tells the caller that no work was started.
            return null
        }

        // The scope is created here and not tied to the caller, so the returned Job is the only
        // handle for joining or cancelling the sends.
        return CoroutineScope(Dispatchers.IO).launch {
            "current coroutine with Apps".log()

            val sendEventsDeferred = appsFlyerEvents.map { event ->
                async(Dispatchers.IO) {
                    val eventId = event.id
                    "start event with id: $eventId".log()

                    val gaid = idProvider.contextStore.getAdvertisingId() ?: ""
                    val tokens = mapOf(
                        "{device_model}" to DeviceInfo.deviceModel,
                        "{os_version}" to DeviceInfo.osVersion,
                        "{gaid}" to gaid,
                        "{click_id}" to eventId,
                    )
                    // Each token key, braces included, is replaced by its value; the event id
                    // fills {click_id}.
                    val trackerUrl = replacePlaceholders(event.tracker, tokens)

                    try {
                        val request = RequestBuilder(url = trackerUrl).build()
                        httpClient.readString(request)
                        "event with id: $eventId sent, and remove".log()
                        // Removal sits inside the try, so an exception from removeEvents is caught
                        // and logged the same way as a failed request.
                        repository.getTrackerEventStore().removeEvents(listOf(eventId))
                    } catch (e: Exception) {
                        "error with event id: $eventId".log()
                    }
                    Unit
                }
            }
            sendEventsDeferred.awaitAll()
            "all apps evens sent".log()
        }
    }
}
