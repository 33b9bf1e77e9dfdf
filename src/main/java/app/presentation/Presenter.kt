/*
 * Contract for showing an ad, where present reports its size through updateUI, followed by dismiss
 * or close.
 */
package app.presentation

import android.app.Activity
import app.layout.AdSize
import app.layout.AdViewModel

interface Presenter {
    fun present(activity: Activity, viewModel: AdViewModel, updateUI: (AdSize?) -> Unit)
    fun dismiss(activity: Activity)
    fun close()
}
