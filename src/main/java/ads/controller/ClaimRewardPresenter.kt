/*
 * Drives a claim-rewards screen over a mutable queue of pending rewards. The head reward's sheet
 * is shown through a LoadListener. When the sheet completes, the reward is claimed on IO, the
 * ClaimRewardsListener is notified, and the reward is removed; then either the next reward is
 * displayed or the screen closes. Network changes and each display refresh push a PresenterState
 * (pending count or Idle) into state at once and into stateFlow 300 ms later.
 * showClaimRewardContent must run before claim, and onViewDestroyed unregisters the network
 * callback and cancels any countdown.
 */
package ads.controller

import ad.cache.ErrorCallback
import ad.cache.LoadError
import ad.cache.LoadListener
import ads.controller.ClaimRewardView as CloseListener
import ad.events.ScreenEvents
import android.app.Activity
import app.payload.CountdownTimer
import app.payload.Logger
import app.payload.log
import app.session.RewardsManager
import app.session.Session
import app.state.NetworkMonitor
import app.util.AdEventType
import app.util.Reward
import app.util.toTormeraReward
import identity.SettingsRepository
import io.tormera.sdk.ClaimRewardsListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ClaimRewardPresenter(
    private val networkMonitor: NetworkMonitor,
    private val configProvider: SettingsRepository,
    private val appSheet: LoadListener,
    private val repository: Session,
    private val rewardsManager: RewardsManager,
    private val rewards: MutableList<Reward>,
    private val listener: ClaimRewardsListener,
    private val closed: () -> Unit,
    private val logger: Logger
) {

    /**
     * Created with the default settings (no replay), so a collector that subscribes late misses
     * earlier states and must read state instead.
     */
    val stateFlow = MutableSharedFlow<PresenterState>()
    val rewardsEnabled = configProvider.isTrackingEnabled
    val timeoutMillis = configProvider.maxRetries * 1000

    var countdownTimer: CountdownTimer? = null
    /**
     * Begins as the pending count of the initial queue, e.g. 3 rewards gives RewardsPending(3),
     * before any network callback fires.
     */
    var state: PresenterState = PresenterState.RewardsPending(rewards.size)
        private set

    private var canShow = true

    /**
     * Registered during construction; a connected state maps to RewardsPending with the current
     * queue size and a disconnected one maps to Idle.
     */
    private val networkSubscription = networkMonitor.register() { networkState ->
        "network - isConnected = ${networkState.connected}".log(logger)
        val newState = if (networkState.connected) {
            PresenterState.RewardsPending(rewards.size)
        } else {
            PresenterState.Idle
        }
        setState(newState)
    }

    private lateinit var view: CloseListener

    fun onViewCreated() {
        "view created".log(logger)
    }

    /**
     * Starts the display of the first pending reward on the created view.
     */
    fun showClaimRewardContent(activity: Activity, view: CloseListener) {
        this.view = view
        // The queue must not be empty here, since displayRewards calls first() on it.
        displayRewards(rewards, null)
    }

    /**
     * The claim button: shows the sheet of the first pending reward.
     */
    fun claim(activity: Activity) {
        // Reads the lateinit view, so calling this before showClaimRewardContent throws
        // UninitializedPropertyAccessException.
        CoroutineScope(Dispatchers.Main).launch { show(activity, view) }
    }

    fun onViewDestroyed() {
        networkSubscription.unregister()
        countdownTimer?.cancel()
    }

    /**
     * View should call this method to show
     * next reward sheet.
     *
     * @param activity ui activity
     */
    suspend fun show(activity: Activity, closeListener: CloseListener) {
        canShow = false
        countdownTimer?.cancel()
        countdownTimer = null

        "show".log(logger)
        // Connectivity is read at call time; without a connection, or with an empty queue, the
        // screen closes instead of showing a sheet.
        if (!networkMonitor.state.connected) {
            close(closeListener)
            "cancel - no connection".log(logger)
            return
        }

        if (rewards.isEmpty()) {
            close(closeListener)
            "cancel - no rewards left".log(logger)
            return
        }

        // The head stays in the queue here and is removed only after the claim completes in
        // onComplete.
        val reward = rewards.first()
        repository.getAnalyticEventStore().saveEvent(
            event = ScreenEvents.REWARD_SCREEN,
            adType = reward.advertising.type,
            adId = reward.id
        )

        repository.getTrackerEventStore().saveEvent(
            AdEventType.REWARD_CLICK,
            reward.advertising,
            reward.id
        )

        // Handles the buttons of the app sheet shown for this reward
        val callback = object : ErrorCallback {
            override fun onError(error: LoadError) {
                "button - close got clicked".log(logger)
            }

            override fun onComplete() {
                "button - claim got clicked".log(logger)
                CoroutineScope(Dispatchers.Main).launch {
                    "internal - claimed started, gap=$reward".log(logger)
                    "onStoreClick".log(logger)
                    listener.onStoreClick()
                    // The claim runs on IO, and the coroutine then resumes on Main to notify the
                    // listener and update the queue.
                    withContext(Dispatchers.IO) { rewardsManager.claim(reward) }
                    "didClaimReward - claimed = ${reward.id}".log(logger)

                    "onUserClaimedReward with: ${reward.id}".log(logger)
                    listener.onUserClaimedReward(reward.toTormeraReward())
                    // The head is removed only after the listener has been told about the claim.
                    if (rewards.isNotEmpty()) {
                        rewards.removeFirst()
                    }

                    if (rewards.isEmpty()) {
                        close(closeListener)
                        "did close - all rewards are claimed".log(logger)
                    } else {
                        // With 3 rewards, after the first claim 2 remain: state becomes
                        // RewardsPending(2), and an impression is tracked for the new head;
                        // another show call is needed to open its sheet.
                        displayRewards(rewards, null)
                    }
                }
            }

        }

        // The app sheet is displayed on the main thread
        CoroutineScope(Dispatchers.Main).launch {
            "display - app sheet".log(logger)
            // Launched separately, so show returns before the sheet is displayed.
            appSheet.display(reward, activity, callback)
        }
    }

    /**
     * Removes claim sheet from a view
     */
    fun close(closeListener: CloseListener) {
        "internal - app sheet is removed".log(logger)
        // Closing logs the analytics event, then notifies the listener, the view and the closed
        // callback, in that order.
        repository.getAnalyticEventStore().logEvent(ScreenEvents.CLOSE_SCREEN)
        "onRewardScreenClosed".log(logger)
        listener.onRewardScreenClosed()
        closeListener.close()
        closed.invoke()
    }

    private fun setState(value: PresenterState) {
        "state - value = $value".log(logger)
        // The state field changes at once, while the emission follows 300 ms later on Main, so
        // state can run ahead of what stateFlow collectors have seen.
        CoroutineScope(Dispatchers.Main).launch {
            "state - launch, value = $value".log(logger)
            delay(300) // only after 300ms
            stateFlow.emit(value) // this state gets emited
        }
        state = value
    }

    private fun displayRewards(rewards: List<Reward>, error: LoadError?) {
        "display".log(logger)
        val refreshState = if (networkMonitor.state.connected) {
            PresenterState.RewardsPending(rewards.size)
        } else {
            PresenterState.Idle
        }

        setState(refreshState)

        // A non-null error leaves the refreshed state but skips the impression; every call shown
        // here passes null.
        if (error != null) {
            "display - error = $error".log(logger)
            return
        }

        // first() throws NoSuchElementException on an empty list.
        val nextReward = rewards.first()

        // Track the impression of the next reward
        CoroutineScope(Dispatchers.IO).launch {
            "push - impression for adId = ${nextReward.advertising.id}, rewardId = ${nextReward.id}".log(logger)
            repository.getTrackerEventStore().saveEvent(
                AdEventType.REWARD_IMPRESSION,
                nextReward.advertising,
                nextReward.id
            )
        }
    }

    sealed class PresenterState {
        class RewardsPending(val numOfRewards: Int) : PresenterState()
        object Idle : PresenterState()
    }

}
