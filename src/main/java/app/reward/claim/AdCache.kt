package app.reward.claim

import app.payload.Logger
import app.util.Ad
import io.tormera.sdk.ShowError
import io.tormera.sdk.TormeraAd
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListSet

/**
 * Both collections are concurrent, so they can be read and written from several threads without
 * extra locking.
 */
class AdCache(val logger: Logger) {
    val ads = ConcurrentHashMap<String, TormeraAd>()
    val adIds = ConcurrentSkipListSet<String>()

    fun save(ad: TormeraAd) {
        logger.d("save - objectId = ${ad.objectId}")
        ads[ad.objectId] = ad
        adIds.add(ad.objectId)
    }

    /**
     * Accepts each saved object id once: ads keeps every saved ad, adIds only those not yet shown.
     */
    @Throws(ShowError::class)
    fun validate(ad: Ad) {
        if (!ads.containsKey(ad.objectId)) throw ShowError(ShowError.Type.NO_AD_AVAILABLE)
        if (!adIds.remove(ad.objectId)) throw ShowError(ShowError.Type.AD_ALREADY_SHOWN)
    }
}
