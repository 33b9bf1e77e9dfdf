package ad.events

import app.state.ObserverRegistry.Subscription
import app.util.Ad
import app.util.Ad2
import app.util.AdEvent
import app.util.AdEventType

/**
 * Stores the tracker calls of ad events until a sender removes them.
 */
interface EventStore {
    suspend fun getEvents(): List<AdEvent>

    fun removeEvents(ids: List<String>)

    /**
     * Calls changed after each change to the stored events, until the returned Subscription stops
     * it.
     */
    fun observeChanges(changed: () -> Unit): Subscription

    fun clearAll()

    fun saveEvent(event: AdEventType, ad: Ad)

    fun saveEvent(event: AdEventType, advertising: Ad2, objectId: String)
}
