/*
 * Room row that keeps one ad per id; Ad2 is stored through a type converter.
 */
package io.tormera.sdk.internal.storage.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import app.util.Ad2

@Entity
data class StorableAd(
    @PrimaryKey val id: String,
    val ad: Ad2,
)
