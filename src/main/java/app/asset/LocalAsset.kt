/*
 * Holds one asset's outcome: its cached path, or the error that stopped it.
 */
package app.asset

internal data class LocalAsset(
    val id: String,
    val source: String,
    val state: Result<String>,
)
