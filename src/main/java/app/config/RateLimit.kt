package app.config

import com.google.gson.annotations.SerializedName

/**
 * Events are sent once maxEvents are queued or intervalMinutes have passed since the last one.
 */
data class RateLimit(
    @SerializedName("interval_minutes") val intervalMinutes: Long,
    @SerializedName("max_events") val maxEvents: Int
)
