/*
 * Builds the SDK's parts on the IO dispatcher: SdkStorage, one NetworkMonitor shared by the
 * payload enricher and the HTTP reader, the identity module, a Room database file named
 * tormera.db, the DatabaseRepository session and the AdManager. A later initialize with the same
 * application context and API key reuses these parts. adManager stays null until
 * manager.initialize() returns, so the other calls fail with NOT_INITIALIZED until then. createAd,
 * showAd and claimRewards record an attempt in the analytics store before delegating, and each
 * call turns unexpected exceptions into its own error type's INTERNAL_ERROR.
 */
package io.tormera.sdk

import android.app.Activity
import android.content.Context
import androidx.room.Room
import app.LogTags
import app.Sdk
import app.SdkStorage
import app.content.NetworkCheckInterceptor
import app.content.OkHttpFetcher
import app.content.Reader
import app.payload.LogTagHolder
import app.payload.PayloadEnricher
import app.session.AdManager
import app.session.DatabaseRepository
import app.session.Session
import app.state.NetworkMonitor
import identity.IdentityModule
import io.tormera.sdk.internal.storage.room.TormeraDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/**
 * The SDK's entry point: initialize builds the SDK's parts, or reuses those built for the same app
 * and API key, and each other call passes to the AdManager once initialisation has succeeded.
 */
object Tormera {
    /**
     * Set only after manager.initialize() returns; while it is null, every call fails with
     * NOT_INITIALIZED, whatever built holds.
     */
    private var adManager: AdManager? = null
    /**
     * Set when new parts are built; the !! uses below rely on initialize having built them at
     * least once.
     */
    private var repository: Session? = null

    /** The parts the last initialize built, and the app and API key they were built for. */
    private var built: AdManager? = null
    /**
     * Compared by Pair equality, so the parts are reused only when both the application context
     * and the key match.
     */
    private var builtFor: Pair<Context, String>? = null

    @Throws(InitError::class)
    suspend fun initialize(context: Context, apiKey: String) = withContext(Dispatchers.IO) {
        // Cleared first, so calls made while a new initialize runs, or after one fails, get
        // NOT_INITIALIZED rather than the previous manager.
        adManager = null
        try {
            // The application context is kept and compared, not the caller's context, so calls
            // from different activities of one app reuse the same parts.
            val ctx = context.applicationContext
            val manager = built.takeIf { builtFor == ctx to apiKey } ?: run {
                val storage: Sdk = SdkStorage(ctx)
                val networkMonitor = NetworkMonitor(ctx, LogTagHolder(LogTags.tagFor(NetworkMonitor::class.java)), Dispatchers.IO)
                val idProvider = IdentityModule(ctx, storage)
                val payloadEnricher = PayloadEnricher(networkMonitor, storage)
                val database = Room.databaseBuilder(ctx, TormeraDatabase::class.java, "tormera.db").build()
                val session: Session = DatabaseRepository(ctx, database, storage, idProvider, payloadEnricher,
                    LogTagHolder(LogTags.tagFor(DatabaseRepository::class.java)))
                val httpClient: Reader = OkHttpFetcher(networkMonitor, LogTagHolder(LogTags.tagFor(OkHttpFetcher::class.java)),
                    OkHttpClient.Builder().addInterceptor(NetworkCheckInterceptor(networkMonitor)).build())
                repository = session
                builtFor = ctx to apiKey
                AdManager(ctx, apiKey, idProvider, httpClient, networkMonitor, storage, session,
                    LogTagHolder(LogTags.tagFor(AdManager::class.java))).also { built = it }
            }
            // Recorded before manager.initialize(), so the attempt is stored even when
            // initialisation then fails.
            repository!!.getAnalyticEventStore().recordInitializeAttempt()
            manager.initialize()
            adManager = manager
        } catch (e: InitError) {
            // An InitError passes through unchanged; any other Exception becomes INTERNAL_ERROR.
            throw e
        } catch (e: Exception) {
            throw InitError(InitError.Type.INTERNAL_ERROR)
        }
    }

    @Throws(LoadError::class)
    suspend fun createAd(): TormeraAd {
        val manager = adManager ?: throw LoadError(LoadError.Type.NOT_INITIALIZED)
        try {
            repository!!.getAnalyticEventStore().recordLoadAttempt()
            // A null ad becomes NO_AVAILABLE_AD; it is thrown inside the try, and the LoadError
            // branch rethrows it unchanged.
            return manager.createAd() ?: throw LoadError(LoadError.Type.NO_AVAILABLE_AD)
        } catch (e: LoadError) {
            throw e
        } catch (e: Exception) {
            throw LoadError(LoadError.Type.INTERNAL_ERROR)
        }
    }

    @Throws(ShowError::class)
    suspend fun showAd(context: Context, ad: TormeraAd, listener: ShowListener) {
        val manager = adManager ?: throw ShowError(ShowError.Type.NOT_INITIALIZED)
        try {
            repository!!.getAnalyticEventStore().recordShowAttempt()
            manager.showAd(context, ad, listener)
        } catch (e: ShowError) {
            throw e
        } catch (e: Exception) {
            throw ShowError(ShowError.Type.INTERNAL_ERROR)
        }
    }

    @Throws(ClaimRewardError::class)
    fun getRewards(): TormeraRewards {
        val manager = adManager ?: throw ClaimRewardError(ClaimRewardError.Type.NOT_INITIALIZED)
        try {
            // No attempt is recorded here, and there is no pass-through branch, so any Exception
            // from the manager is reported as INTERNAL_ERROR.
            return manager.getRewards()
        } catch (e: Exception) {
            throw ClaimRewardError(ClaimRewardError.Type.INTERNAL_ERROR)
        }
    }

    @Throws(ClaimRewardError::class)
    suspend fun claimRewards(activity: Activity, listener: ClaimRewardsListener) {
        val manager = adManager ?: throw ClaimRewardError(ClaimRewardError.Type.NOT_INITIALIZED)
        try {
            repository!!.getAnalyticEventStore().recordCrAttempt()
            // Goes straight to the claim-reward controller and passes an empty trailing lambda.
            manager.adModules.claimRewardController.claimRewards(activity, listener) {}
        } catch (e: ClaimRewardError) {
            throw e
        } catch (e: Exception) {
            throw ClaimRewardError(ClaimRewardError.Type.INTERNAL_ERROR)
        }
    }
}
