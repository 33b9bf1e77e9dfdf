/*
 * Builds a playable sheet for an ad by joining its URL asset onto the root path; only video ads
 * map to a control.
 */
package ads

import app.LogTags
import app.payload.LogTagHolder
import app.util.Ad2 as Ad
import app.util.AdType
import player.ExoPlayerControl

class AdResolver(private val rootPath: String) {

    fun resolve(ad: Ad): AdSheet? {
        // An ad with no URL asset, or with no type, resolves to null.
        val relativePath = (ad.asset as? Ad.AdContent.AdContentUrl)?.url ?: return null
        if (ad.type == null) return null
        val path = "$rootPath/$relativePath"

        return when (ad.type) {
            AdType.VIDEO -> ExoPlayerControl(path, LogTagHolder(LogTags.tagFor(ExoPlayerControl::class.java)))
        }
    }
}
