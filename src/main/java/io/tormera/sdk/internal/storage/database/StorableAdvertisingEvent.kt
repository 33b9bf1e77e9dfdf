/*
 * Room row for one tracker event: the ad's id, event type, tracker, payload text, time, and the
 * session and cookie ids.
 */
package io.tormera.sdk.internal.storage.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class StorableAdvertisingEvent(
    @PrimaryKey val id: String,
    val advertisingId: String,
    val timestamp: Long,
    val type: String,
    val tracker: String,
    val payload: String,
    val sessionId: String,
    val cookieId: String,
)
