package ad.events

interface EventRepository {
    fun getImpressionDao(): EventStore
}
