/*
 * Holds a single reward, identified only by its string id.
 */
package io.tormera.sdk

data class TormeraReward(
        val id: String
)
