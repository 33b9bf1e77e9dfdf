package app.sync

import app.payload.Logger
import app.util.AdEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

/**
 * Passes a list of [AdEvent]s to every registered [EventSender] on an IO coroutine
 * and waits there for all the jobs the senders return.
 *
 * Returns the job of that coroutine.
 */
internal class TrackerGroup(
    private val trackers: List<EventSender>,
    private val logger: Logger
) : EventSender {

    override suspend fun track(events: List<AdEvent>): Job {
        logger.d(
            javaClass,
            "track() - 'queued' -> tracking [$events] in [$this] moving to 'sending' and deleting within sender"
        )

        // Returns at once. The returned job completes only after every sender's job has finished.
        return CoroutineScope(Dispatchers.IO).launch {
            logger.d(
                javaClass,
                "track() - 'sending' -> tracking [$events] in [$this] moving to deleting state within sender"
            )

            // The senders launch in their own scopes rather than as children, so they must be
            // joined explicitly. A null result means that sender had nothing to send.
            trackers
                .mapNotNull { trackerEntry -> trackerEntry.track(events) }
                .joinAll()


            // Reached even if a sender's job failed, because joining does not rethrow that job's
            // exception.
            logger.d(
                javaClass,
                "track() - 'success' -> tracking [$events] in [$this] moved to delete state within sender"
            )
        }
    }
}
