/*
 * Implements Session over one database by wrapping its ad, session, event and config DAOs in
 * stores, each with its own log tag. The getters return the same instances every time. clearAll
 * empties all four stores in a fixed order: ads, tracker events, rewards, then analytic events.
 */
package app.session

import android.content.Context
import app.Sdk
import app.LogTags
import app.payload.LogTagHolder
import app.payload.Logger
import app.payload.PayloadEnricher
import ad.events.AdQuery
import ad.events.AdQueryDao
import ad.events.AnalyticEventStore
import ad.events.DatabaseEventStore
import ad.events.EventStore
import ad.events.RewardStore
import ad.events.ScreenRouter
import ad.events.Settings
import identity.IdentityModule
import io.tormera.sdk.internal.storage.room.TormeraDatabase

class DatabaseRepository(
    context: Context,
    database: TormeraDatabase,
    storage: Sdk,
    idProvider: IdentityModule,
    payloadEnricher: PayloadEnricher,
    private val logger: Logger,
) : Session {

    private val adDao = AdQueryDao(
        delegate = database.adDao(),
        logTagHolder = LogTagHolder(LogTags.tagFor(AdQuery::class.java))
    )

    /**
     * This store is tagged with ScreenRouter's tag, which is the type getAnalyticEventStore
     * returns it as.
     */
    private val analyticEventStore = AnalyticEventStore(
        context,
        database.sessionDao(),
        idProvider,
        payloadEnricher,
        storage,
        logger = LogTagHolder(LogTags.tagFor(ScreenRouter::class.java))
    )

    /**
     * Unlike the analytic event store, this store gets no SDK storage.
     */
    private val trackerEventStore = DatabaseEventStore(
        context,
        database.eventDao(),
        idProvider,
        payloadEnricher,
        logger = LogTagHolder(LogTags.tagFor(EventStore::class.java))
    )

    /**
     * Rewards are kept in the config DAO and tagged as Settings.
     */
    private val rewardStore = RewardStore(
        database.configDao(),
        logger = LogTagHolder(LogTags.tagFor(Settings::class.java))
    )

    override fun getAdDao(): AdQuery = adDao
    override fun getAnalyticEventStore(): ScreenRouter = analyticEventStore
    override fun getTrackerEventStore(): EventStore = trackerEventStore
    override fun getRewardStore(): Settings = rewardStore

    override fun clearAll() {
        logger.d("Clearing the local data from the SDK's persistent storage.")
        // Each clear runs in list order, and if one throws, the later ones do not run.
        listOf(adDao::clear, trackerEventStore::clearAll, rewardStore::clearRewards, analyticEventStore::clearEvents).forEach { it() }
    }
}
