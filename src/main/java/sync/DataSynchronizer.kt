/*
 * Reloads ad assets when the network state changes. At construction it subscribes to the
 * BreathMonitor, and each reported state launches synchronize on the IO dispatcher. synchronize
 * reads every ad from the repository's DAO, sorts them with a ClosePressListener comparator and
 * passes the sorted list to the AssetUpdater. start and stop only forward to the monitor. The busy
 * flag lets at most one sync run, and a state that arrives during a sync is dropped rather than
 * queued.
 */
package sync

import ad.events.AdRepository
import app.asset.AssetUpdater
import app.payload.Logger
import app.state.BreathMonitor
import app.state.ConnectionType
import app.state.ObserverRegistry
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class DataSynchronizer(
    private val monitor: BreathMonitor,
    private val repository: AdRepository,
    private val assetLoader: AssetUpdater,
    private val logger: Logger
) : Synchronizer {

    private val trigger: ObserverRegistry.Subscription = monitor.register { state ->
        logger.log { "on new net state: $state" }
        // Each state gets a new scope that nothing stores or cancels, so stop does not cancel a
        // sync that was already launched.
        CoroutineScope(Dispatchers.IO).launch { synchronize(state.connectionType) }
    }

    override fun start() {
        logger.log { "DataSynchronizer.start" }
        monitor.start()
    }

    override fun stop() {
        logger.log { "DataSynchronizer.stop" }
        monitor.stop()
    }

    override fun requestSync() {
        logger.log { "DataSynchronizer.requestSync" }
        trigger.unregister()
    }

    // Set while a synchronization is running so that concurrent requests are skipped
    private val busy = AtomicBoolean(false)
    private suspend fun synchronize(connectionType: ConnectionType?) {

        logger.log { "asyncSynchronize" }

        // A null connection type returns before the flag is touched. getAndSet tests and claims
        // the flag in one atomic step, so two concurrent callers can never both pass.
        if (connectionType == null || busy.getAndSet(true)) {
            logger.log { "asyncSynchronize - busy or networkType = $connectionType" }
            return
        }

        try {
            repository.getAdDao()
                .getAll()
                .sortedWith(ClosePressListener())
                .also { assetLoader.updateAssets(it) }
                .also { logger.log { "asyncSynchronize - asset loader resolved" } }
        } finally {
            // Clearing the flag, also after a failure, lets the next state change start a new sync.
            busy.set(false)
        }
    }
}
