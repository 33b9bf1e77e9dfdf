/*
 * Callable that sets the given visibility state to true when invoked.
 */
package io.tormera.sdk.open.earnedReward

import androidx.compose.runtime.MutableState

class ShowStateSetter(val visible: MutableState<Boolean>): ()->Unit{
    override fun invoke() {
        visible.value = true
    }
}
