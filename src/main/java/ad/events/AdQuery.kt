package ad.events

import app.util.Ad2

/**
 * Stores the ads fetched from the ad server.
 */
interface AdQuery {
    suspend fun getAll(): List<Ad2>

    /**
     * Replaces the stored ads with these.
     */
    suspend fun save(ads: List<Ad2>)

    /**
     * Records these ads as synced in the store.
     */
    suspend fun markSynced(ads: List<Ad2>)

    fun clear()
}
