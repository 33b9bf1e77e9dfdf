/*
 * Keeps a cache of store sheet loaders for each app id and hands one out when a reward is
 * displayed. Loaded rewards and failed ads both call fillCache, which tops each app's list up to
 * three items built by createAppSheet with market and web store links. display takes the first
 * cached item for the reward's app, or builds a fresh uncached sheet, then loads it into the
 * activity and passes completion or error on to the caller. onClose empties the whole map.
 */
package ad.cache

import android.app.Activity
import android.net.Uri
import app.Strings
import app.payload.Logger
import app.util.Ad2 as Ad
import app.util.Reward
import io.tormera.sdk.internal.monitor.AppStateMonitor
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

internal class AppSheetCache(
    private val appStateMonitor: AppStateMonitor,
    private val logger: Logger
) : FullListener {

    val sheetCache = ConcurrentHashMap<String, MutableList<Item>>()

    override fun onLoaded(rewards: List<Reward>) {
        logger.d("cache - filling on receiving rewards")
        fillCache(rewards.map { StoreProduct(it.advertising.app.appId) }, 3)
    }

    override fun onFailed(ads: List<Ad>) {
        logger.d("cache - filling on failing ads")
        fillCache(ads.map { StoreProduct(it.app.appId) }, 3)
    }

    override fun display(
        reward: Reward,
        activity: Activity,
        listener: ErrorCallback
    ) {
        logger.d("cache - display reward ${reward.advertising.id}")
        logger.d("cache - feedback to awaiting sheets")
        // The predicate accepts every item, so this is the first item for the app, or null if its
        // list is missing or empty.
        val cachedItem = getCachedItems(reward.advertising.app.appId).firstOrNull { AcceptAllPredicate(it.appSheet) }

        // A sheet built on a cache miss is used directly and is never added to sheetCache.
        val sheet = cachedItem?.appSheet ?: createAppSheet(StoreProduct(reward.advertising.app.appId))
        sheet.load(activity, object : ErrorCallback {
            override fun onComplete() {
                logger.d("cache - finished awaiting sheet")
                appStateMonitor.sheetShown = true
                listener.onComplete()
            }

            override fun onError(error: LoadError) {
                logger.d("cache - failed awaiting sheet")
                // Remove failed sheet from cache
                sheetCache[reward.advertising.app.appId]?.takeIf { it.isNotEmpty() }?.removeFirst()
                listener.onError(error)
            }
        })
    }

    override fun onClose() {
        sheetCache.clear()
    }

    private fun fillCache(
        products: List<StoreProduct>,
        targetCapacity: Int
    ) {
        logger.d("cache - filling cache")
        products.map { it.appId }.run {
            for (product in products) {
                if (product.appId !in this) continue
                var cachedItems: List<Item> = getCachedItems(product.appId)
                // Shortfall to targetCapacity: with a target of 3 and one cached item, n is 2;
                // with three or more cached items, n is zero or below and no item is added.
                val n = targetCapacity - cachedItems.size
                var i = 0
                while (i < n) {
                    val itemId = UUID.randomUUID()
                    val appSheetLoader = createAppSheet(product)
                    // Each pass stores a state-sorted copy without the new item in the map, then
                    // appends the new item to the list kept in cachedItems.
                    cachedItems = cachedItems
                        .sortedWith(ItemComparator())
                        .toMutableList()
                        .also {
                            logger.d("updateCache - appId = ${product.appId}")
                            sheetCache[product.appId] = it.toMutableList()
                        }
                        .also { it.add(Item(itemId, appSheetLoader)) }
                    ++i
                }
                logger.d("updateCache - appId = ${product.appId}")
                // This write replaces the intermediate copies with the full list, so a repeated
                // app id in one call finds its list already full.
                sheetCache[product.appId] = cachedItems.toMutableList()
            }
        }
    }

    private fun getCachedItems(appId: String): List<Item> {
        logger.d("cache - appId = $appId")
        // A missing app gives a new empty list that is not stored in the map.
        return sheetCache[appId] ?: mutableListOf()
    }

    private fun createAppSheet(product: StoreProduct): Loader {
        logger.d("cache - creating sheet for ${product.appId}")
        val loader = AppSheetImpl().apply {
            state = LoadState.LOADING
        }
        loader.marketUri = Uri.parse("market://details?inline=true&id=" + product.appId)
        loader.webUri = Uri.parse("https://play.google.com/store/apps/details?id=" + product.appId)
        loader.state = LoadState.LOADED
        return loader
    }

    /**
     * Cache entry pairing a random id with its loader; equality and hash code use both fields.
     */
    class Item(val id: UUID, val appSheet: Loader) {
        override fun toString(): String {
            return Strings.startBuilder("Item(id=")
                .append(id)
                .append(", appSheet=")
                .append(appSheet)
                .append(')')
                .toString()
        }

        override fun hashCode(): Int {
            return appSheet.hashCode() + id.hashCode() * 31
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is Item) {
                return false
            }
            if (id != other.id) {
                return false
            }
            return appSheet == other.appSheet
        }
    }
}

private val AcceptAllPredicate: (Loader) -> Boolean = { true }
