package app.sync

import android.net.Uri
import app.LogTags
import app.payload.LogTagHolder
import app.util.AdEvent
import kotlinx.coroutines.Job

internal interface EventSender {

    /**
     * Starts sending the events and returns the job doing it.
     *
     * Returns null when there is nothing to track (e.g. no matching events for an adjust tracker).
     */
    suspend fun track(events: List<AdEvent>): Job?

    /**
     * Logs this text under the sender's own class tag.
     */
    fun String.log() = LogTagHolder(LogTags.tagFor(this@EventSender.javaClass)).d(this)

    /**
     * Rebuilds [url] with every query parameter value that is a key of [placeholders]
     * replaced by its mapped value.
     */
    fun replacePlaceholders(
        url: String,
        placeholders: Map<String, String>
    ): String {
        val parsedUri = Uri.parse(url)
        val uriBuilder = parsedUri.buildUpon().clearQuery()

        // A URL without a query adds nothing, and the rebuilt URL has an empty query.
        parsedUri.queryParameterNames?.forEach { paramName ->
            val originalValue = parsedUri.getQueryParameter(paramName)
            // Only a whole value matches a key, so "x{click_id}" is kept as is. A repeated name
            // keeps only its first value.
            val replacementValue = placeholders[originalValue] ?: originalValue
            uriBuilder.appendQueryParameter(paramName, replacementValue)
        }

        return uriBuilder.build().toString()
    }
}
