@file:JvmName("AssetDeleter")

package app.fetch

/**
 * Deletes the asset directory of each entry, one after another.
 */
suspend fun deleteAssets(fetcher: Fetcher, directories: List<String>) {
    // Runs one entry at a time; an exception from one delete stops the rest.
    for (directory in directories) {
        // An empty list deletes nothing.
        fetcher.delete(directory)
    }
}
