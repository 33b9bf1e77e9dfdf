/*
 * One named analytics event row; SessionDao reads these by timestamp and deletes them by id.
 */
package io.tormera.sdk.internal.storage.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class StorableAnalyticEvent(
    @PrimaryKey val id: String,
    val name: String,
    val timestamp: Long,
    val sessionId: String,
    val cookieId: String,
    val payload: String,
)
