/*
 * Room queries for the StorableAdvertisingEvent table. Events are read oldest first by timestamp
 * and removed by id or all at once, while insert and change observation are inherited.
 */
package dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RoomDatabase
import io.tormera.sdk.internal.storage.database.StorableAdvertisingEvent

@Dao
abstract class EventDao(database: RoomDatabase) : app.storage.EventDao<StorableAdvertisingEvent>(database) {
    @Query("SELECT * FROM StorableAdvertisingEvent ORDER BY timestamp")
    abstract override suspend fun query(): List<StorableAdvertisingEvent>

    @Query("DELETE FROM StorableAdvertisingEvent WHERE id IN (:ids)")
    abstract override suspend fun delete(ids: List<String>)

    @Query("DELETE FROM StorableAdvertisingEvent")
    abstract override suspend fun clear()
}
