package app.storage

/**
 * Keeps the attempt counters; load() is null until the first save.
 */
interface Transport {
    /**
     * Null means no counts were saved yet, which is not the same as zero counts.
     */
    fun load(): QueryCounts?
    fun save(counts: QueryCounts)
}
