package app.session

import app.util.Reward

/**
 * The reward just earned, and every reward not yet claimed.
 */
data class EarnedRewardsData(
    val reward: Reward,
    val rewards: List<Reward>,
)
