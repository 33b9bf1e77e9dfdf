/*
 * Room row for one reward, keyed by reward id, holding its ad, its claimed flag and its time.
 */
package io.tormera.sdk.internal.storage.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import app.util.Ad2

@Entity
data class StorableReward(
    @PrimaryKey val rewardId: String,
    val advertising: Ad2,
    val claimed: Boolean,
    val timestamp: Long,
)
