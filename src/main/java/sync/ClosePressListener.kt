package sync

import app.util.Ad2

/**
 * Orders ads by score, highest first, so the ad most likely to be picked loads its asset first.
 */
internal class ClosePressListener : Comparator<Ad2> by compareByDescending<Ad2>({ it.stats.score })
