/*
 * Callback that forwards a click with AdSize.SMALL to the lazily resolved view model for this
 * activity.
 */
package io.tormera.sdk.open.ads

import app.layout.AdSize
import app.layout.AdViewModel

internal class ShowSmallAction(
    private val activity: AdActivity,
    private val viewModelLazy: Lazy<AdViewModel>,
) : () -> Unit {

    override fun invoke() {
        viewModelLazy.value.handleClick(activity, AdSize.SMALL)
    }

}
