package app.model

/**
 * A stored analytics event as it is uploaded; the timestamp is an ISO date string.
 */
data class AnalyticEvent(
    val id: String,
    val name: String,
    val timestamp: String,
    val payload: String,
    val sessionId: String,
    val cookieId: String,
)
