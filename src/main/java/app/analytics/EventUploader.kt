/*
 * Sends a batch of analytics events in a suspending call.
 */
package app.analytics

import app.model.AnalyticEvent

interface EventUploader {
    suspend fun uploadEvents(events: List<AnalyticEvent>)
}
