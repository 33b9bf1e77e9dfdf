/*
 * Describes one asset to load: its id, staleness flag and download URL.
 */
package app.asset

internal data class AdAsset(
    val id: String,
    val isOutdated: Boolean,
    val url: String,
)
