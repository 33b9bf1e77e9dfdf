package app.util

/**
 * One stored tracker call: the tracker URL to request for an ad event.
 */
data class AdEvent(
    val id: String,
    val advertisingId: String,
    val timestamp: String,
    val type: AdEventType,
    val tracker: String,
    val payload: String,
    val sessionId: String,
    val cookieId: String,
)

/**
 * True when the tracker URL names the network, such as "adjust", "appsflyer" or "tormera.io".
 */
fun AdEvent.belongsTo(network: String): Boolean = tracker.contains(network)
