package ad.events

interface Reporter {
    fun getSessionDao(): ScreenRouter

    /**
     * Wipes every store.
     */
    fun clearAll()
}
