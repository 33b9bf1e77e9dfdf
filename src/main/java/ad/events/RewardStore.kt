/*
 * Stores rewards in a local dao, converting between Reward and StorableReward field by field.
 * Reads and writes are suspend calls, while clearing is queued on an IO coroutine and returns at
 * once.
 */
package ad.events

import app.util.Reward
import app.storage.EventDao
import app.payload.Logger
import io.tormera.sdk.internal.storage.database.StorableReward
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class RewardStore(
    private val database: EventDao<StorableReward>,
    private val logger: Logger
) : Settings {
    override suspend fun getRewards(): List<Reward> {
        logger.d("Loading rewards from database")
        // The stored rewardId becomes the Reward's id; the other fields copy across unchanged.
        return database.query().map {
            Reward(
                id = it.rewardId,
                advertising = it.advertising,
                claimed = it.claimed,
                timestamp = it.timestamp
            )
        }
    }

    override suspend fun saveReward(reward: Reward) {
        logger.d("save - reward = ${reward.id}")
        database.insert(arrayOf(StorableReward(
            rewardId = reward.id,
            advertising = reward.advertising,
            claimed = reward.claimed,
            timestamp = reward.timestamp
        )))
    }

    override suspend fun markRewardClaimed(reward: Reward) {
        logger.d("markRewardClaimed - reward = ${reward.id}")
        // The caller's Reward object is changed in place before being written again under the same
        // rewardId.
        reward.claimed = true
        saveReward(reward)
    }

    override fun clearRewards() {
        logger.d("Clearing rewards")
        // Unlike the suspend methods, this returns before the dao has cleared anything.
        CoroutineScope(Dispatchers.IO).launch {
            logger.d("Clearing rewards from database")
            database.clear()
        }
    }
}
