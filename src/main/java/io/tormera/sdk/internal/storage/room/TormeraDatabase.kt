/*
 * Declares the Room database with four entity tables (analytic events, advertising events, rewards
 * and ads), using AdConverter for column conversion. Room generates the implementation, and the
 * four abstract accessors hand out the DAOs for ads, events, config and sessions.
 */
package io.tormera.sdk.internal.storage.room

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import dao.AdDao
import dao.ConfigDao
import dao.EventDao
import dao.SessionDao
import io.tormera.sdk.internal.storage.database.AdConverter
import io.tormera.sdk.internal.storage.database.StorableAd
import io.tormera.sdk.internal.storage.database.StorableAdvertisingEvent
import io.tormera.sdk.internal.storage.database.StorableAnalyticEvent
import io.tormera.sdk.internal.storage.database.StorableReward

/**
 * No schema file is exported. If an entity changes, the version must be raised and a migration
 * provided, or Room refuses to open the old database.
 */
@Database(
    entities = [StorableAnalyticEvent::class, StorableAdvertisingEvent::class, StorableReward::class, StorableAd::class],
    version = 1,
    exportSchema = false
)
@TypeConverters(AdConverter::class)
abstract class TormeraDatabase : RoomDatabase() {
    abstract fun adDao(): AdDao
    abstract fun eventDao(): EventDao
    abstract fun configDao(): ConfigDao
    abstract fun sessionDao(): SessionDao
}
