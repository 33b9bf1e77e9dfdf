package app.util

import io.tormera.sdk.TormeraAd

/**
 * Implementation of the TormeraAd interface identified by the ID
 * of an ad object.
 */
data class LoadableAd(override val objectId: String) : TormeraAd
