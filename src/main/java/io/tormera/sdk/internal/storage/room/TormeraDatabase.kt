package io.tormera.sdk.internal.storage.room

import androidx.room.RoomDatabase
import dao.AdDao
import dao.ConfigDao
import dao.EventDao
import dao.SessionDao

/**
 * Room generates the implementation; each abstract getter exposes one DAO backed by this database.
 */
abstract class TormeraDatabase : RoomDatabase() {
    abstract fun adDao(): AdDao
    abstract fun eventDao(): EventDao
    abstract fun configDao(): ConfigDao
    abstract fun sessionDao(): SessionDao
}
