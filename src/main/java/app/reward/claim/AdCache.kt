package app.reward.claim

import app.payload.Logger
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
}
