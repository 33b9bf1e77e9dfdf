/*
 * Pairs an ad with its resolved sheet, which is null when resolution failed.
 */
package ad.pick

import ads.AdSheet
import app.util.Ad2 as Ad

internal class PickCandidate (
    val ad: Ad,
    val sheet: AdSheet?,
)
