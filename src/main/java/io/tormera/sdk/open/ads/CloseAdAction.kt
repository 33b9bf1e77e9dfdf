/*
 * Unless the ad is dismissed, flips isPaused, cancels any pending hideJob, then finishes the ad
 * through the view model.
 */
package io.tormera.sdk.open.ads

import app.layout.AdViewModel

internal class CloseAdAction(
    private val viewModelLazy: Lazy<AdViewModel>,
) : () -> Unit {

    override fun invoke() {
        viewModelLazy.value.apply {
            if (!isDismissed.value) {
                isPaused.value = !isPaused.value
                hideJob?.cancel()
                finishAd()
            }
        }
    }

}
