package sync

import ad.events.ScreenRouter
import app.analytics.EventUploader
import app.payload.Logger
import app.state.BreathMonitor
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Uploads the stored analytics events once started, again whenever the network is connected and
 * whenever new events are stored. The uploader applies the rate limit and removes what it sent.
 */
class SyncReporter(
    private val monitor: BreathMonitor,
    private val analyticEventStore: ScreenRouter,
    private val uploader: EventUploader,
    private val logTagHolder: Logger
) {
    /**
     * Makes start one-shot, so each trigger is registered only once.
     */
    private val started = AtomicBoolean(false)
    private val busy = AtomicBoolean(false)

    // A second call does nothing, so each trigger is registered once.
    fun start() {
        if (started.getAndSet(true)) return
        // Only a connected state triggers an upload; a disconnect does nothing.
        monitor.register { state -> if (state.connectionType != null) upload() }
        analyticEventStore.observeEvents { upload() }
        // The first upload runs at start without waiting for a trigger.
        upload()
    }

    private fun upload() {
        CoroutineScope(Dispatchers.IO).launch {
            // An upload that finds one already running returns. Events stored in the meantime wait
            // for the next trigger.
            if (busy.getAndSet(true)) return@launch
            try {
                uploader.uploadEvents(analyticEventStore.loadEvents())
            } catch (e: Exception) {
                logTagHolder.d("upload - $e")
            } finally {
                busy.set(false)
            }
        }
    }
}
