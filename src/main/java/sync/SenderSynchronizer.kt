/*
 * Sends the stored tracker events on IO coroutines. A monitor callback sends whenever a state with
 * a connection type arrives, and a store observer sends on each change. start and stop switch the
 * monitor on and off. The store observer is set up at construction, so it fires even before start.
 */
package sync

import ad.events.EventStore
import app.payload.Logger
import app.state.BreathMonitor
import app.sync.EventSender
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Hands the stored tracker events to the sender whenever the network is connected and whenever
 * new events are stored; each sender removes what it sent.
 */
internal class SenderSynchronizer(
    private val monitor: BreathMonitor,
    private val trackerEventStore: EventStore,
    private val sender: EventSender,
    private val logger: Logger
) : Synchronizer {

    /**
     * Lets only one send run at a time; a send that starts while another is running ends at once
     * and is not queued, so events stored in the meantime wait for the next trigger.
     */
    private val busy = AtomicBoolean(false)

    /**
     * Sends only when connectionType is non-null; a state without a connection type is ignored.
     */
    private val trigger = monitor.register { state -> if (state.connectionType != null) send() }

    /**
     * Runs after trigger has been assigned, because property initialisers and init blocks run in
     * declaration order.
     */
    init {
        trackerEventStore.observeChanges { send() }
    }

    override fun start() = monitor.start()

    override fun stop() = monitor.stop()

    override fun requestSync() = trigger.unregister()

    private fun send() {
        CoroutineScope(Dispatchers.IO).launch {
            if (busy.getAndSet(true)) return@launch
            try {
                // Waits for what track returns, if anything, so busy stays set until that send has
                // finished.
                sender.track(trackerEventStore.getEvents())?.join()
            } catch (e: Exception) {
                // A failed send is only logged; the events stay stored for the next trigger.
                logger.d("send - $e")
            } finally {
                busy.set(false)
            }
        }
    }
}
