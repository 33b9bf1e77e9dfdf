package ad.events

import app.payload.Logger
import app.util.Ad2
import dao.AdDao
import io.tormera.sdk.internal.storage.database.StorableAd
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * An AdQuery backed by the Room ad table, one row per ad id.
 */
class AdQueryDao(
    private val delegate: AdDao,
    private val logTagHolder: Logger
) : AdQuery {
    override suspend fun getAll(): List<Ad2> = delegate.getAll().map { it.ad }

    override suspend fun save(ads: List<Ad2>) {
        logTagHolder.d("save - ads = ${ads.joinToString { it.id }}")
        // Each stored row is keyed by the ad's id.
        delegate.replaceAll(ads.map { StorableAd(it.id, it) })
    }

    /**
     * A synced ad is no longer outdated.
     */
    override suspend fun markSynced(ads: List<Ad2>) {
        logTagHolder.d("markSynced - ads = ${ads.joinToString { it.id }}")
        // Each ad is written as a copy with isOutdated false. The passed ads keep their own value.
        delegate.insert(ads.map { StorableAd(it.id, it.copy(isOutdated = false)) })
    }

    /**
     * The scope is not kept, so this clear cannot be awaited or cancelled by the caller.
     */
    override fun clear() {
        logTagHolder.d("clear")
        // Returns before the clear runs.
        CoroutineScope(Dispatchers.IO).launch { delegate.clear() }
    }
}
