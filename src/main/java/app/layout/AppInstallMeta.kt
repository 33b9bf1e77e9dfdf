/*
 * Holds a name and an optional image URL, compared by value.
 */
package app.layout

data class AppInstallMeta(
    val name: String,
    val imageUrl: String?,
)
