package ad.events

import app.util.EarnedReward
import app.storage.EventDao
import app.payload.Logger
import io.tormera.sdk.internal.storage.database.StorableReward
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Stores earned rewards. Reads and saves suspend, but clearing does not wait.
 */
internal class RewardStore(
    private val database: EventDao<StorableReward>,
    private val logger: Logger
) : Settings {
    override suspend fun getRewards(): List<EarnedReward> {
        logger.d("Loading rewards from database")
        return database.query().map {
            EarnedReward(
                rewardId = it.rewardId,
                advertising = it.advertising,
                claimed = it.claimed,
                timestamp = it.timestamp
            )
        }
    }

    override suspend fun saveReward(reward: EarnedReward) {
        logger.d("save - reward = ${reward.rewardId}")
        database.insert(arrayOf(StorableReward(
            rewardId = reward.rewardId,
            advertising = reward.advertising,
            claimed = reward.claimed,
            timestamp = reward.timestamp
        )))
    }

    override suspend fun markRewardClaimed(reward: EarnedReward) {
        logger.d("markRewardClaimed - reward = ${reward.rewardId}")
        // Mutates the caller's object before saving, so it reads as claimed even if the insert
        // fails.
        reward.claimed = true
        saveReward(reward)
    }

    override fun clearRewards() {
        logger.d("Clearing rewards")
        // Returns before the clear runs.
        CoroutineScope(Dispatchers.IO).launch {
            logger.d("Clearing rewards from database")
            database.clear()
        }
    }
}
