package ad.events

interface Reporter {
    /**
     * Gives the store of analytics events and attempt counters.
     */
    fun getAnalyticEventStore(): ScreenRouter

    /**
     * Wipes every store.
     */
    fun clearAll()
}
