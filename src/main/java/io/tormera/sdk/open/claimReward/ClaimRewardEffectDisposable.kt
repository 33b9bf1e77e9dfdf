/*
 * Holds a lifecycle owner and its observer so that a DisposableEffect can undo the registration;
 * Compose also disposes the effect when its keys change.
 */
package io.tormera.sdk.open.claimReward

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Removes the lifecycle observer when the effect leaves composition.
 */
class ClaimRewardEffectDisposable(
    val owner: LifecycleOwner,
    val onLifecycleEvent: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(onLifecycleEvent)
    }
}
