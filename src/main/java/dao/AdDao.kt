/*
 * Room DAO for the StorableAd table. An insert replaces any row that has the same primary key.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import io.tormera.sdk.internal.storage.database.StorableAd

@Dao
abstract class AdDao {
    @Query("SELECT * FROM StorableAd")
    abstract suspend fun getAll(): List<StorableAd>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insert(ads: List<StorableAd>)

    @Query("DELETE FROM StorableAd")
    abstract suspend fun clear()

    @Transaction
    open suspend fun replaceAll(ads: List<StorableAd>) {
        // The delete and the insert run in one transaction, so they commit together or not at all.
        clear()
        insert(ads)
    }
}
