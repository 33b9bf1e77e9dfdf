/*
 * Room implements the three EventDao operations for StorableAnalyticEvent rows as SQL: read every
 * row ordered by timestamp, oldest first, delete the rows whose id is in a list, and delete every
 * row.
 */
package dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RoomDatabase
import io.tormera.sdk.internal.storage.database.StorableAnalyticEvent

@Dao
abstract class SessionDao(database: RoomDatabase) : app.storage.EventDao<StorableAnalyticEvent>(database) {
    @Query("SELECT * FROM StorableAnalyticEvent ORDER BY timestamp")
    abstract override suspend fun query(): List<StorableAnalyticEvent>

    @Query("DELETE FROM StorableAnalyticEvent WHERE id IN (:ids)")
    abstract override suspend fun delete(ids: List<String>)

    @Query("DELETE FROM StorableAnalyticEvent")
    abstract override suspend fun clear()
}
