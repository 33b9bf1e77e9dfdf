/*
 * Room queries for the StorableReward table. Rewards are read oldest first by timestamp and
 * deleted by rewardId, while insert and observe come from the base class.
 */
package dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RoomDatabase
import io.tormera.sdk.internal.storage.database.StorableReward

@Dao
abstract class ConfigDao(database: RoomDatabase) : app.storage.EventDao<StorableReward>(database) {
    @Query("SELECT * FROM StorableReward ORDER BY timestamp")
    abstract override suspend fun query(): List<StorableReward>

    @Query("DELETE FROM StorableReward WHERE rewardId IN (:ids)")
    abstract override suspend fun delete(ids: List<String>)

    @Query("DELETE FROM StorableReward")
    abstract override suspend fun clear()
}
