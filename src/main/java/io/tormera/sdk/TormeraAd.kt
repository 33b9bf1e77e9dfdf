package io.tormera.sdk

/**
 * An ad handed out by createAd, identified by its object id until it is shown.
 */
interface TormeraAd {
    val objectId: String
}
