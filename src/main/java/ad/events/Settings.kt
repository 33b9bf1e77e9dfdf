/*
 * Reward storage: rewards are read, saved, marked claimed, or all cleared.
 */
package ad.events

import app.util.Reward

/**
 * Stores the earned rewards.
 */
interface Settings {
    suspend fun getRewards(): List<Reward>

    suspend fun saveReward(reward: Reward)

    suspend fun markRewardClaimed(reward: Reward)

    fun clearRewards()
}
