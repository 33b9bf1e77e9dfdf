/*
 * Holds the local file path of an asset that has been fetched or uploaded.
 */
package app.fetch

data class AssetInfo(
    val assetPath: String
)
