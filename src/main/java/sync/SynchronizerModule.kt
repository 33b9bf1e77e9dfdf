/*
 * Builds the composite synchronizer the app drives. It has a DataSynchronizer for assets, a
 * SenderSynchronizer that delivers tracker events through a TrackerGroup of four senders, and the
 * manifest synchronizer the caller supplies. These are combined in one DataSynchronizerGroup. The
 * data and sender synchronizers receive the same BreathMonitor, so both react to one stream of
 * network states. Each component gets its own LogTagHolder, tagged with that component's class.
 */
package sync

import app.LogTags
import app.asset.AssetUpdater
import app.content.Reader
import app.payload.LogTagHolder
import app.session.Session
import app.state.BreathMonitor
import app.sync.AppsFlyerEventSender
import app.sync.EventSender
import app.sync.AdjustTracker
import app.sync.TormeraEventSender
import app.sync.PostbackSender
import app.sync.TrackerGroup
import identity.IdentityModule
import app.storage.EventStorage

internal object SynchronizerModule {

    /**
     * Holds no state. Every dependency arrives as an argument to create, and each call builds a
     * new, independent set of synchronizers.
     */
    class Factory {

        /**
         * The same Session provides the ad repository, the tracker event store and each sender's
         * repository, so all parts read one shared state.
         */
        fun create(
            apiKey: String,
            idProvider: IdentityModule,
            httpClient: Reader,
            storage: EventStorage,
            monitor: BreathMonitor,
            repository: Session,
            assetLoader: AssetUpdater,
            manifestSynchronizer: Synchronizer,
        ): DataSynchronizerGroup {

            // The Session is passed here as the AdRepository, so the asset sync reads ads from the
            // same shared state the senders use.
            val dataSynchronizer = DataSynchronizer(
                monitor,
                repository,
                assetLoader,
                LogTagHolder(LogTags.tagFor(DataSynchronizer::class.java))
            )

            // TrackerGroup receives the senders in this listed order. All of them share one Reader
            // and one identity module.
            val senders = listOf<EventSender>(
                TormeraEventSender(
                    repository = repository,
                    storage = storage,
                    apiKey = apiKey,
                    httpClient = httpClient,
                    logger = LogTagHolder(LogTags.tagFor(TormeraEventSender::class.java))
                ),

                AdjustTracker(
                    repository = repository,
                    idProvider = idProvider,
                    httpClient = httpClient,
                    logger = LogTagHolder(LogTags.tagFor(AdjustTracker::class.java))
                ),

                AppsFlyerEventSender(
                    repository = repository,
                    idProvider = idProvider,
                    httpClient = httpClient,
                    logger = LogTagHolder(LogTags.tagFor(AppsFlyerEventSender::class.java))
                ),

                PostbackSender(
                    repository = repository,
                    idProvider = idProvider,
                    httpClient = httpClient,
                    logger = LogTagHolder(LogTags.tagFor(PostbackSender::class.java))
                )
            )

            // This synchronizer gets the Session's tracker event store, and a TrackerGroup
            // wrapping the senders listed above as its single sender. Of those senders, only the
            // Tormera sender receives the EventStorage and the API key. The other three receive
            // the identity module.
            val senderSynchronizer = SenderSynchronizer(
                monitor = monitor,
                trackerEventStore = repository.getTrackerEventStore(),
                sender = TrackerGroup(
                    trackers = senders,
                    logger = LogTagHolder(LogTags.tagFor(TrackerGroup::class.java))
                ),
                logger = LogTagHolder(LogTags.tagFor(SenderSynchronizer::class.java)),
            )

            // The group starts, stops and syncs its members in this list order: manifest, then
            // event senders, then asset data. Reordering the list changes that sequence for all
            // three calls.
            return DataSynchronizerGroup(
                listOf(manifestSynchronizer, senderSynchronizer, dataSynchronizer)
            )
        }
    }

    /**
     * One shared Factory instance is exposed on the module object, and callers build through it.
     */
    val factory : Factory = Factory()
}
