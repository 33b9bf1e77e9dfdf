package ad.pick

import ads.AdResolver
import ads.AdSheet
import app.Sdk
import ad.events.AdRepository
import app.payload.Logger
import app.util.Ad2 as Ad

/**
 * Picks one ad per call, preferring ads not picked since the last reset, and persists the picked
 * ids through storage after every pick.
 */
internal class AdPicker(
    private val logger: Logger,
    private val storage: Sdk,
    private val factory: AdResolver,
    private val repository: AdRepository,
) {
    /**
     * Loaded once at construction; later picks mutate this same object and save it back.
     */
    private val pickState = storage.loadPickState()

    suspend fun hasAvailableAd(): Boolean {
        logger.d("picker - checking ads")
        val ads = repository.getAdDao().getAll()
        val sheets = ads.mapNotNull { factory.resolve(it) }
        // True when at least one stored ad resolves to a sheet, as pickAd needs.
        return sheets.firstOrNull() != null
    }

    suspend fun pickAd(): PickCandidate? {
        val ads: List<Ad> = repository
            .getAdDao()
            .getAll()

        logger.d("picker - will pick from ads: ${ads.joinToString(transform = AdIdSelector)}")

        // Pair each ad with the sheet resolved for it
        val sheetAdPairs = ads.map { ad ->
            val sheet: AdSheet? = factory.resolve(ad)
            PickCandidate(ad, sheet)
        }

        // Filter pairs where an ad sheet was created
        val presentPairs = sheetAdPairs.filter { it.sheet != null }

        // Filter ad sheets that were rotated recently
        var acceptedPairs: List<PickCandidate> = presentPairs
            .filter { !pickState.pickedAdIds.contains(it.ad.id) }

        // If there are not ads available for picking, clear the picks to start over
        if (acceptedPairs.isEmpty()) {
            logger.d("picker - resetting rotated ids")
            pickState.pickedAdIds.clear()
            acceptedPairs = presentPairs
        }

        // Pick the one with the highest score
        val result = acceptedPairs
            .maxByOrNull { it.ad.stats.score }
            ?.also {
                logger.d("pick - picked ${it.ad.id}")
                // Recorded so the next call skips this ad until the history is reset.
                pickState.pickedAdIds.add(it.ad.id)
            }

        // Persist the picked ad ids
        storage.savePickState(pickState)

        return result
    }
}
