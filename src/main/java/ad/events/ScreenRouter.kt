/*
 * Records analytics events and attempt counts. Stored events are loaded, observed for changes, and
 * deleted by id or all at once.
 */
package ad.events

import app.model.AnalyticEvent
import app.state.ObserverRegistry.Subscription
import app.util.Ad
import app.util.AdType

/**
 * Stores analytics events and attempt counters until they are uploaded.
 */
interface ScreenRouter {
    fun recordInitializeAttempt()

    fun recordLoadAttempt()

    fun recordShowAttempt()

    fun recordCrAttempt()

    suspend fun loadEvents(): List<AnalyticEvent>

    fun observeEvents(changed: () -> Unit): Subscription

    fun clearEvents()

    fun deleteEvents(ids: List<String>)

    fun logEvent(event: ScreenEvents)

    fun logAdEvent(event: ScreenEvents, ad: Ad)

    /**
     * Both adType and adId may be null for an event not tied to an ad.
     */
    fun saveEvent(event: ScreenEvents, adType: AdType?, adId: String?)
}
