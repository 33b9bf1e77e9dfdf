/*
 * Keeps one process-wide map of Communication objects keyed by ad object id, held in the companion
 * object so every caller shares it. A later add with the same id replaces the earlier entry.
 */
package app.communication

import app.LogTags
import app.payload.LogTagHolder
import java.util.concurrent.ConcurrentHashMap

class CommunicationStore {
    companion object CommunicationLookup {
        private val logger = LogTagHolder(LogTags.tagFor(CommunicationStore::class.java))

        /**
         * A concurrent map, so adds, lookups and removals may come from different threads.
         */
        private val communications = ConcurrentHashMap<String, Communication>()

        /**
         * Stored under the ad's object id, the key the ad screen's intent carries.
         */
        fun addCommunication(communication: Communication) {
            communications[communication.ad.objectId] = communication
        }

        /**
         * Throws an Error instead of returning null, so a lookup before add or after removal fails
         * loudly.
         */
        fun getCommunication(objectId: String): Communication =
            communications[objectId] ?: throw Error("Communication for ad missing")

        fun removeCommunication(communication: Communication) {
            logger.d("removeCommunication - ad = " + communication.ad.objectId)
            // Removes by id alone, so it also drops a different Communication that replaced this
            // one under that id.
            communications.remove(communication.ad.objectId)
        }
    }
}
