/*
 * Converts ads into AdAsset values, loads them, then copies each ad with its content set to a URL,
 * a failure or empty.
 */
package app.asset

import app.util.Ad2

internal interface AssetUpdater {
    suspend fun updateAssets(assets: List<Ad2>): List<Ad2>

    object AssetSync {
        suspend fun syncAssets(assetUpdater: AssetUpdater, assets: List<Ad2>): List<Ad2> {
            val adAssets = assets.map { ad ->
                AdAsset(
                    id = ad.id,
                    isOutdated = ad.isOutdated,
                    url = ad.source.url
                )
            }
            // Throws ClassCastException unless the updater is an AssetLoader.
            val localAssets = (assetUpdater as AssetLoader).loadAssets(adAssets, emptyList())

            // Matches results by id and takes the first match, so ads that share an id get the
            // same content. An ad with no match gets AdContentEmpty.
            return assets.map { ad ->
                val content = localAssets.find { it.id == ad.id }?.let { asset ->
                    if (asset.state.isSuccess) {
                        Ad2.AdContent.AdContentUrl(asset.state.getOrThrow())
                    } else {
                        // A Result that is not a success always holds an exception.
                        Ad2.AdContent.AdContentFailure(asset.state.exceptionOrNull()!!)
                    }
                } ?: Ad2.AdContent.AdContentEmpty

                ad.copy(asset = content)
            }
        }
    }
}
