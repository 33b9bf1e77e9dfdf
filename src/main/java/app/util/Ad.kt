package app.util

import ads.AdSheet

/**
 * The ad being shown: the object id registered by createAd, the stored ad picked for it, and the
 * sheet that plays it.
 */
class Ad(
    val objectId: String,
    val advertising: Ad2,
    val sheet: AdSheet,
)
