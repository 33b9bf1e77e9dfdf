package sync

import app.payload.Logger
import app.state.BreathMonitor
import app.state.ConnectionType
import io.tormera.sdk.internal.monitor.AppStateMonitor
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Starts a fetch whenever the monitored app state is anything other than
 * [AppStateMonitor.AppState.ACTIVE_FROM_INTERNAL].
 *
 * The CAS flag [busy] makes a fetch skip while another one is still running.
 */
class AppStateFetcher(
    private val interactor: FetchInteractor,
    private val monitor: BreathMonitor,
    private val logger: Logger
) : Synchronizer {

    // CAS flag: true while a fetch is in progress.
    private val busy = AtomicBoolean(false)

    // Stored so we can cancel the subscription in requestSync().
    private val stateSubscription = monitor.register { state ->
        logger.d(javaClass, "onApplicationStateChanged - state = ${state}")
        // Every state other than ACTIVE_FROM_INTERNAL starts a fetch; ACTIVE_FROM_INTERNAL only
        // logs.
        if (state.appState != AppStateMonitor.AppState.ACTIVE_FROM_INTERNAL) {
            // Read now, so the coroutine uses the connection type of this state change, not a
            // later one.
            val networkType = state.connectionType
            logger.d(
                javaClass,
                "onApplicationStateChanged - we have to check as appState != ACTIVE_FROM_INTERNAL"
            )
            // Launch asyncFetch in a fresh IO scope.
            CoroutineScope(Dispatchers.IO).launch {
                // The new scope has no exception handler, so an exception from the fetch would
                // reach the thread's uncaught handler if it were not caught here.
                try {
                    asyncFetch(networkType)
                } catch (e: Exception) {
                    logger.d(javaClass, "onApplicationStateChanged - ${e}")
                }
            }
        } else {
            logger.d(
                javaClass,
                "onApplicationStateChanged - we don't have to check as appState = ACTIVE_FROM_INTERNAL"
            )
        }
    }

    override fun start() {
        logger.d(javaClass, "start - starting state monitor...")
        monitor.start()
    }

    override fun stop() {
        logger.d(javaClass, "stop - stopping state monitor...")
        monitor.stop()
    }

    /**
     * This only unregisters the listener. The monitor is not stopped, and fetches already launched
     * keep running.
     */
    override fun requestSync() {
        logger.d(javaClass, "dispose")
        stateSubscription.unregister()
    }

    suspend fun asyncFetch(networkType: ConnectionType?) {
        logger.d(
            javaClass, "asyncFetch - networkType = ${networkType}"
        )

        // CAS: if already busy or no network, skip.
        if (networkType == null || busy.getAndSet(true)) {
            logger.d(
                javaClass,
                "asyncFetch - busy or networkType = ${networkType}"
            )
            // Skipping never changes busy. A null network short-circuits before getAndSet, and a
            // busy flag belongs to the running fetch, which resets it.
            return
        }

        try {
            interactor.load()
        } finally {
            logger.d(javaClass, "asyncFetch - reset to false: busy")
            busy.set(false)
        }
    }
}
