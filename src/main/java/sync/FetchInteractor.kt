package sync

import ad.cache.FullListener
import android.content.Context
import app.Sdk
import app.asset.AssetUpdater
import app.fetch.Fetcher
import app.network.ApiClient
import app.payload.Logger
import app.session.Session
import app.util.Ad2

/**
 * Fetches the manifest, stores its config and its ads with their downloaded assets, removes the
 * assets of ads that are gone, and hands the ads without a local asset to the sheet cache.
 */
class FetchInteractor internal constructor(
    context: Context,
    private val apiClient: ApiClient,
    private val repository: Session,
    private val sdkStorage: Sdk,
    private val assetRepository: Fetcher,
    private val appSheetCache: FullListener,
    private val assetLoader: AssetUpdater,
    private val logTagHolder: Logger
) {
    suspend fun load() {
        val manifest = apiClient.fetchManifest()
        sdkStorage.saveConfig(manifest.config)
        val ads = assetLoader.updateAssets(manifest.ads)
        // Worked out before save, because save replaces the stored list. With a, b, c stored and
        // b, d fetched, a and c are gone.
        val goneIds = repository.getAdDao().getAll().map { it.id } - ads.map { it.id }.toSet()
        repository.getAdDao().save(ads)
        logTagHolder.d("load - ${ads.size} ads stored, ${goneIds.size} gone")
        // Assets are deleted only after the new list is stored.
        goneIds.forEach { assetRepository.delete(it) }
        // Ads whose asset is empty, a failure or null go to the sheet cache.
        appSheetCache.onFailed(ads.filter { it.asset !is Ad2.AdContent.AdContentUrl })
    }
}
