/*
 * Gives access to the store of ad tracker events.
 */
package ad.events

interface EventRepository {
    fun getTrackerEventStore(): EventStore
}
