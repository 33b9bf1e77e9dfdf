/*
 * Serializable reward record; the secondary constructor builds one from an Ad, taking the id from
 * objectId along with its advertising.
 */
package app.util

import java.io.Serializable

/**
 * Internal representation of a reward
 */
data class Reward(
    var id: String,
    var claimed: Boolean,
    val timestamp: Long,
    val advertising: Ad2
) : Serializable {

    constructor(ad: Ad, claimed: Boolean, timestamp: Long) :
            this(ad.objectId, claimed, timestamp, ad.advertising)

    companion object

}
