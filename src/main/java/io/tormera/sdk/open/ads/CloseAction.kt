/*
 * Callback that asks the lazily resolved AdViewModel to close the ad for this activity.
 */
package io.tormera.sdk.open.ads

import app.layout.AdViewModel

internal class CloseAction(
    private val activity: AdActivity,
    private val viewModelLazy: Lazy<AdViewModel>,
) : () -> Unit {

    override fun invoke() {
        viewModelLazy.value.closeAd(activity)
    }

}
