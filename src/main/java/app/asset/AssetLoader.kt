/*
 * Turns ad assets into local file paths, reusing the fetcher's cached copy when there is one and
 * otherwise downloading the URL through the reader and storing the stream in the cache.
 * updateAssets hands off to AssetSync, which builds AdAsset values and calls loadAssets.
 * loadAssets handles the list in order, one loadAsset call per item. Errors while building the
 * request, opening the stream or uploading it end up as a failed Result inside LocalAsset instead
 * of being thrown.
 */
package app.asset

import app.content.Reader
import app.content.RequestBuilder
import app.fetch.Fetcher
import app.payload.Logger
import app.util.Ad2
import java.io.InputStream

internal class AssetLoader(
    val httpClient: Reader,
    val cache: Fetcher,
    val logger: Logger
) : AssetUpdater {

    /**
     * AssetSync casts this updater back to AssetLoader to reach loadAssets.
     */
    override suspend fun updateAssets(assets: List<Ad2>): List<Ad2> {
        return AssetUpdater.AssetSync.syncAssets(this, assets)
    }

    // Loads the assets one by one, collecting the results into localAssets
    suspend fun loadAssets(assets: List<AdAsset>, localAssets: List<LocalAsset>): List<LocalAsset> {
        logger.d(assets.joinToString { it.id })
        logger.d(localAssets.joinToString { it.id })

        // Copies the inputs so removeFirst and add never change the caller's lists.
        val adAssets = assets.toMutableList()
        val loadedAssets = localAssets.toMutableList()

        if (adAssets.isEmpty()) {
            logger.d("All required assets have been loaded")
            return loadedAssets
        }

        // Takes the head and recurses on the rest, so results keep input order. For three assets
        // this makes four calls, and the last one returns three results.
        val adAsset = adAssets.removeFirst()
        val loadedAsset = loadAsset(adAsset)
        loadedAssets.add(loadedAsset)

        return loadAssets(adAssets, loadedAssets)
    }

    suspend fun loadAsset(asset: AdAsset): LocalAsset {
        logger.d("loadAsset - asset = ${asset.id}")

        // A cache miss returns null. An exception thrown here is outside the try below, so it
        // reaches the caller.
        val localAsset = cache.fetch(
            asset.url,
            asset.id,
        )

        if (localAsset != null) {
            logger.d("loadAsset - return local asset, id = ${asset.id}")
            return LocalAsset(
                id = asset.id,
                source = asset.url,
                state = Result.success(localAsset.assetPath)
            )
        }

        logger.d("loadAsset - downloading asset")

        // Only the network and upload steps are wrapped, so their failures are recorded per asset
        // and the remaining assets still load.
        return try {
            logger.d("download - url = ${asset.url}")
            val request = RequestBuilder(url = asset.url).build()
            val inputStream = httpClient.openStream(request)

            LocalAsset(
                id = asset.id,
                source = asset.url,
                state = Result.success(cacheStream(asset, inputStream))
            )
        } catch (e: Exception) {
            LocalAsset(
                id = asset.id,
                source = asset.url,
                state = Result.failure(e)
            )
        }
    }

    /**
     * The path returned by the cache upload becomes the success value of the asset's Result.
     */
    suspend fun cacheStream(asset: AdAsset, inputStream: InputStream): String {
        logger.d("cacheDownloaded - asset = ${asset.id}")
        return cache.upload(
            asset.url,
            inputStream,
            asset.id,
        ).assetPath
    }
}
