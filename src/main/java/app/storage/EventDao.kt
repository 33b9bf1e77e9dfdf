package app.storage

import androidx.room.Insert
import androidx.room.InvalidationTracker
import androidx.room.OnConflictStrategy
import androidx.room.RoomDatabase
import app.state.ObserverRegistry.Subscription

/**
 * The Room DAO base of the event and reward stores. Each subclass gives the queries of its own
 * table, which is named after its entity class.
 */
abstract class EventDao<T>(private val database: RoomDatabase) {
    /**
     * Returns every row of the subclass's table.
     */
    abstract suspend fun query(): List<@JvmSuppressWildcards T>

    /**
     * A row with the same primary key is replaced, so a saved reward overwrites its earlier row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insert(items: Array<T>)

    abstract suspend fun delete(ids: List<String>)

    abstract suspend fun clear()

    /**
     * Calls the listener after each change to the entity's table, until unregistered.
     */
    fun observe(entityClass: Class<T>, listener: () -> Unit): Subscription {
        // Observes the table named after the entity's simple name, which must match the Room table
        // name.
        val observer = object : InvalidationTracker.Observer(entityClass.simpleName) {
            override fun onInvalidated(tables: Set<String>) = listener()
        }
        database.invalidationTracker.addObserver(observer)
        // Ending the Subscription removes this same observer.
        return Subscription { database.invalidationTracker.removeObserver(observer) }
    }
}
