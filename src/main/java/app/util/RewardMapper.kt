package app.util

import io.tormera.sdk.TormeraReward

/**
 * Maps the internal representation of a reward to
 * the publicly accessible TormeraReward.
 */
fun Reward.toTormeraReward(): TormeraReward {
    // Only id is carried over; claimed, timestamp and advertising are dropped.
    return TormeraReward(id)
}
