/*
 * Groups rewards into two lists: those claimed and those still unclaimed.
 */
package io.tormera.sdk

data class TormeraRewards(
        val claimed: List<TormeraReward>,
        val unclaimed: List<TormeraReward>
)
