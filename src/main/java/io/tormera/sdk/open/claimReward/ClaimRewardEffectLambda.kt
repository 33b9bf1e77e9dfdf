/*
 * Runs as a DisposableEffect body that adds a lifecycle observer to the owner. Each event is
 * copied into lifecycleState, and the presenter's countdown timer pauses on ON_PAUSE and resumes
 * on ON_RESUME. The owner and observer go into the returned ClaimRewardEffectDisposable.
 */
package io.tormera.sdk.open.claimReward

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ClaimRewardEffectLambda(
    val owner: LifecycleOwner,
    val activity: ClaimRewardActivity,
    val lifecycleState: MutableState<Lifecycle.Event>
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        val observer =
            LifecycleEventObserver { source: LifecycleOwner, event: Lifecycle.Event ->
                onLifecycleEvent(activity, lifecycleState, source, event)
            }
        // A newly added observer first receives the catch-up events up to the owner's current
        // state, so lifecycleState updates right away.
        owner.lifecycle.addObserver(observer)
        return ClaimRewardEffectDisposable(
            owner = owner,
            onLifecycleEvent = observer
        )
    }

    companion object {
        fun onLifecycleEvent(
            activity: ClaimRewardActivity,
            lifecycleState: MutableState<Lifecycle.Event>,
            owner: LifecycleOwner,
            event: Lifecycle.Event
        ) {
            // The state is written before the timer check, so events the timer ignores are still
            // recorded.
            lifecycleState.value = event
            when (event) {
                Lifecycle.Event.ON_PAUSE -> {
                    // If there is no timer, the safe call does nothing.
                    activity.presenter.countdownTimer?.pause()
                }

                Lifecycle.Event.ON_RESUME -> {
                    activity.presenter.countdownTimer?.resume()
                }

                else -> {}
            }
        }
    }
}
