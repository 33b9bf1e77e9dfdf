@file:JvmName("AssetPreloader")

package app.fetch

/**
 * Deletes the asset directory of each entry, one after another.
 */
suspend fun preloadAssets(manager: Fetcher, urls: List<String>) {
    // Runs one entry at a time; an exception from one delete stops the rest.
    for (url in urls) {
        manager.delete(url)
    }
}
