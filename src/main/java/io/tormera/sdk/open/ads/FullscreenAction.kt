/*
 * Callback that forwards a click with AdSize.FULLSCREEN to the view model, which is resolved
 * lazily on use.
 */
package io.tormera.sdk.open.ads

import app.layout.AdSize
import app.layout.AdViewModel

internal class FullscreenAction(
    private val activity: AdActivity,
    private val viewModelLazy: Lazy<AdViewModel>,
) : () -> Unit {

    override fun invoke() {
        viewModelLazy.value.handleClick(activity, AdSize.FULLSCREEN)
    }

}
