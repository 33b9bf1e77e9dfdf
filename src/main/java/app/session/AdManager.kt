/*
 * Builds the session's components from the injected context, key, identity module, reader,
 * monitor, storage and session, and runs the SDK's calls on them. initialize fetches app state,
 * refreshes rewards, starts analytics reporting, marks stored ads synced and deletes their assets,
 * then starts the synchronizers, turning any exception into an InitError. createAd only saves a
 * placeholder with a fresh UUID when the picker has an ad. showAd then picks the concrete ad,
 * passes it to the same cache for validation, logs a shown event, registers a Communication and
 * launches AdActivity. The session, sheet cache and BreathMonitor are each shared by several
 * components.
 */
package app.session

import android.content.Context
import android.content.Intent
import app.LogTags
import app.Sdk
import app.analytics.AnalyticsUploader
import app.asset.AssetLoader
import app.communication.Communication
import app.communication.CommunicationStore
import app.content.Reader
import app.download.Downloader
import app.fetch.deleteAssets
import app.fetch.AssetRepository
import app.layout.AppSheetManager
import app.network.ApiClient
import app.payload.LogTagHolder
import app.payload.Logger
import ads.AdResolver
import app.state.BreathMonitor
import app.state.ConnectionType
import app.state.NetworkMonitor
import app.util.Ad
import app.util.LoadableAd
import ad.cache.AppSheetCache
import ad.events.ScreenEvents
import ad.pick.AdPicker
import identity.IdentityModule
import identity.SettingsRepository
import io.tormera.sdk.InitError
import io.tormera.sdk.TormeraAd
import io.tormera.sdk.TormeraReward
import io.tormera.sdk.TormeraRewards
import io.tormera.sdk.ShowError
import io.tormera.sdk.ShowListener
import io.tormera.sdk.internal.monitor.AppStateMonitor
import io.tormera.sdk.open.ads.AdActivity
import sync.AppStateFetcher
import sync.FetchInteractor
import sync.SyncReporter
import sync.SynchronizerModule
import java.util.UUID

class AdManager(
    /**
     * Application context.
     */
    private val context: Context,

    apiKey: String,

    idProvider: IdentityModule,

    httpClient: Reader,

    private val networkMonitor: NetworkMonitor,
    private val storage: Sdk,
    private val repository: Session,
    private val logger: Logger,
) {

    /**
     * Properties initialize from top to bottom, so each one may only use those declared above it.
     */
    private val downloader = Downloader(
        context,
        LogTagHolder(LogTags.tagFor(Downloader::class.java))
    )

    /**
     * AdResolver gets the root path of the same downloader that assetRepository uses as its file
     * system.
     */
    private val adPicker = AdPicker(
        LogTagHolder(LogTags.tagFor(AdPicker::class.java)),
        storage = storage,
        factory = AdResolver(downloader.rootPath()),
        repository = repository
    )

    val assetRepository = AssetRepository(
        fileSystem = downloader,
        logger = LogTagHolder(LogTags.tagFor(AssetRepository::class.java))
    )
    /**
     * This one monitor feeds both breathMonitor and appSheetCache.
     */
    private val appStateMonitor = AppStateMonitor(logTagHolder = LogTagHolder(LogTags.tagFor(AppStateMonitor::class.java)))

    val breathMonitor = BreathMonitor(networkMonitor, appStateMonitor, LogTagHolder(LogTags.tagFor(BreathMonitor::class.java)))

    val configProvider = SettingsRepository(storage)

    /**
     * The same sheet cache goes to fetchInteractor, rewardsManager and adModules, and adModules
     * exposes it again as appSheet for the per-ad sheet managers.
     */
    private val appSheetCache = AppSheetCache(
        appStateMonitor = appStateMonitor,
        logger = LogTagHolder(LogTags.tagFor(AppSheetCache::class.java))
    )

    private val assetLoader = AssetLoader(
        httpClient = httpClient,
        cache = assetRepository,
        logger = LogTagHolder(LogTags.tagFor(AssetLoader::class.java))
    )

    private val fetchInteractor = FetchInteractor(
        context = context,
        apiClient = ApiClient(
            apiKey,
            repository,
            httpClient,
            LogTagHolder(LogTags.tagFor(ApiClient::class.java))
        ),
        repository = repository,
        sdkStorage = storage,
        assetRepository = assetRepository,
        appSheetCache = appSheetCache,
        assetLoader = assetLoader,
        logTagHolder = LogTagHolder(LogTags.tagFor(FetchInteractor::class.java))
    )

    val appStateFetcher = AppStateFetcher(
        interactor = fetchInteractor,
        monitor = breathMonitor,
        logger = LogTagHolder(LogTags.tagFor(AppStateFetcher::class.java))
    )

    /**
     * appStateFetcher is passed as the manifest synchronizer, so the synchronizers and initialize
     * drive the same fetcher.
     */
    private val synchronizers = SynchronizerModule.factory.create(
        apiKey = apiKey,
        idProvider = idProvider,
        httpClient = httpClient,
        storage = storage,
        monitor = breathMonitor,
        repository = repository,
        assetLoader = assetLoader,
        manifestSynchronizer = appStateFetcher
    )

    /**
     * Rewards are read from the session's reward store rather than from a separate repository.
     */
    val rewardsManager = RewardsManager(
        networkMonitor = networkMonitor,
        rewardRepository = repository.getRewardStore(),
        appSheetCache = appSheetCache,
        logTagHolder = LogTagHolder(LogTags.tagFor(RewardsManager::class.java))
    )

    val adModules = AdModules(
        networkMonitor = networkMonitor,
        rewardsManager = rewardsManager,
        repository = repository,
        configProvider = configProvider,
        appSheet = appSheetCache,
    )

    val syncReporter = SyncReporter(
        monitor = breathMonitor,
        analyticEventStore = repository.getAnalyticEventStore(),
        uploader = AnalyticsUploader(
            apiKey = apiKey,
            httpClient = httpClient,
            repository = repository,
            storage = storage,
            logger = LogTagHolder(LogTags.tagFor(AnalyticsUploader::class.java))
        ),
        logTagHolder = LogTagHolder(LogTags.tagFor(SyncReporter::class.java))
    )

    /**
     * Steps run in order and the first exception skips the rest, so the synchronizers start only
     * after the fetch, the reward refresh and the asset sync have all succeeded.
     */
    @Throws(InitError::class)
    suspend fun initialize() {
        try {
            logger.d("Initializing API.")
            appStateFetcher.asyncFetch(ConnectionType.CELLULAR)
            rewardsManager.refresh()
            syncReporter.start()
            syncAssets()
            synchronizers.start()
        } catch (e: Exception) {
            logger.e("API initialization failed: ${e.message}")
            // Ensure the analytics reporter is started even if the SDK fails to initialize
            syncReporter.start()

            // An InitError is rethrown as the same instance. Any other exception, say an
            // IllegalStateException from the reward refresh, becomes a new InitError of type
            // INTERNAL_ERROR.
            val initException = e as? InitError
                ?: InitError(type = InitError.Type.INTERNAL_ERROR)

            // The event carries the original message, or the description the error type builds
            // from the context when the message is null.
            repository.getAnalyticEventStore().logEvent(
                ScreenEvents.ErrorEvents.ErrorEventMapper.map(
                    eventMessage =  e.message ?: initException.type.description(context)
                )
            )

            throw initException
        }
    }

    /**
     * Returns null without touching the cache when the picker has nothing. Otherwise the result
     * only holds a random id, and the concrete ad is chosen in showAd.
     */
    suspend fun createAd(): TormeraAd? {
        logger.d("Creating Ad.")

        if (!adPicker.hasAvailableAd()) {
            logger.d("No available ad to create.")
            return null
        }

        // Get ObjectID
        val objectId = UUID.randomUUID().toString()
        val loadableAd = LoadableAd(objectId = objectId)
        // showAd later validates an Ad carrying this objectId through the same cache.
        adModules.adCache.save(loadableAd)

        return loadableAd
    }

    /**
     * The context parameter shadows the context field and is the one that starts AdActivity. The
     * picker is asked again here, so NO_AD_AVAILABLE can be thrown even after createAd returned an
     * ad.
     */
    @Throws(ShowError::class)
    suspend fun showAd(context: Context, ad: TormeraAd, callback: ShowListener) {
        logger.d("Showing Ad.")

        // 1. Pick the right ad
        val pickCandidate = adPicker.pickAd() ?: throw ShowError(ShowError.Type.NO_AD_AVAILABLE)

        // 2. Validate
        val ad = Ad(ad.objectId, pickCandidate.ad, pickCandidate.sheet!!)
        // The Ad built above keeps the caller's objectId but takes its content and sheet from the
        // pick. From here on, ad names this new Ad, not the parameter.
        adModules.adCache.validate(ad)

        // 3. Record the shown event
        val adShownEvent = ScreenEvents.PlaybackEvents.shown
        // This is logged before the activity starts, so the shown event is recorded even if
        // startActivity throws.
        repository.getAnalyticEventStore().logAdEvent(adShownEvent, ad)

        // Create and register the communication
        val communication = Communication(
            ad = ad,
            listener = callback,
            repository = repository,
            appSheetManager = AppSheetManager(
                LogTagHolder(LogTags.tagFor(AppSheetManager::class.java)),
                repository,
                adModules.appSheet,
                ad
            ),
            networkMonitor = networkMonitor,
            configProvider = configProvider,
            rewardsManager = rewardsManager
        )
        CommunicationStore.addCommunication(communication)

        // 4. Start the activity
        context.startActivity(
            Intent(context, AdActivity::class.java).apply {
                putExtra("AD_ID_INTENT_KEY", ad.objectId)
            }
        )
    }

    fun getRewards(): TormeraRewards {
        logger.d("Getting rewards.")
        // Rewards are split by their claimed flag in list order, and only their ids are kept. For
        // example, a (claimed), b and c (claimed) give claimed [a, c] and unclaimed [b].
        return rewardsManager.getAllRewards().toList().let { rewards ->
            TormeraRewards(
                claimed = rewards.filter { it.claimed }.map { TormeraReward(it.id) },
                unclaimed = rewards.filter { !it.claimed }.map { TormeraReward(it.id) }
            )
        }
    }

    /**
     * Ads are marked synced before their assets are deleted, so a failed delete does not unmark
     * them.
     */
    suspend fun syncAssets() {
        logger.d("Syncing assets.")
        // With no stored ads, markSynced and deleteAssets still run on empty lists.
        val ads = repository.getAdDao().getAll()
        repository.getAdDao().markSynced(ads)
        deleteAssets(assetRepository, ads.map { it.id })
        logger.i("Assets synced successfully.")
    }
}
