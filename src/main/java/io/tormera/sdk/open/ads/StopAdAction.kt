/*
 * Dismisses the ad through the view model first, then clears closeRequested.
 */
package io.tormera.sdk.open.ads

import app.layout.AdViewModel

internal class StopAdAction(
    private val viewModelLazy: Lazy<AdViewModel>,
) : () -> Unit {

    override fun invoke() {
        viewModelLazy.value.apply {
            dismiss()
            closeRequested.value = false
        }
    }

}
