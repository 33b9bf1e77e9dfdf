package app.layout

import android.app.Activity
import android.content.Intent
import ad.events.ScreenEvents
import ads.AdSheet
import ads.PlayerListener
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import app.LogTags
import app.communication.Communication
import app.communication.CommunicationStore
import app.payload.CountdownTimer
import app.payload.LogTagHolder
import app.presentation.Presenter
import app.state.ObserverRegistry
import app.util.AdEventType
import io.tormera.sdk.PlaybackEvent
import io.tormera.sdk.ShowListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * ViewModel holding ad runtime state and UI logic.
 */
class AdViewModel : ViewModel(), PlayerListener {

    /**
     * Read through communication on each access, so communication must be set before any playback
     * callback.
     */
    val showListener: ShowListener
        get() = communication.listener

    lateinit var adId: String

    /**
     * Must be assigned before updateDisplayMode, closeAd, handleClick or any player callback;
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var communication: Communication
    private val logger = LogTagHolder(LogTags.tagFor(AdViewModel::class.java))

    /**
     * Tracks ad dismissed state.
     */
    val isDismissed = mutableStateOf(false)

    /**
     * Current ad display mode (Small or Fullscreen).
     */
    val displayMode = mutableStateOf<AdSize?>(null)

    /**
     * Creative metadata set when a display mode is first chosen.
     */
    val appInstallMeta = mutableStateOf<AppInstallMeta?>(null)

    private val isReady = mutableStateOf(false)

    /**
     * Tracks ad completion.
     */
    private val isCompleted = mutableStateOf(false)

    /**
     * Tracks ad end event.
     */
    val isEnded = mutableStateOf(false)

    /**
     * Controls visibility of the ad close button.
     */
    val isCloseButtonVisible = mutableStateOf(false)

    /**
     * Set while the close dialog asks whether to close the ad or go on watching.
     */
    val closeRequested = mutableStateOf(false)

    /**
     * Shows the promo link over the ad.
     */
    val showPromo = mutableStateOf(false)

    /**
     * Job that hides the close button after a delay.
     */
    var hideJob: Job? = null

    /**
     * Ad player that is paused, resumed and released together with the ad.
     */
    lateinit var adPlayer: AdSheet

    /**
     * Timer paused and resumed together with playback.
     */
    var playbackController: CountdownTimer? = null

    /**
     * Tracks whether ad playback has started.
     */
    var isStarted = false

    /**
     * Playback position tracking for progress calculation.
     */
    val timestamp = mutableStateOf(0.0f)


    /**
     * Presenter used to close or dismiss the ad.
     */
    var presenter: Presenter? = null

    /**
     * Total playback duration (used for progress calculation).
     */
    val duration = mutableStateOf(1.0f)

    val isPaused = mutableStateOf(false)

    /**
     * Subscription released when the ViewModel is cleared.
     */
    lateinit var networkToken: ObserverRegistry.Subscription

    /**
     * Binds this view model to the ad the intent names; a recreated activity finds it bound.
     */
    fun initialize(intent: Intent) {
        if (::communication.isInitialized) return
        adId = intent.getStringExtra("AD_ID_INTENT_KEY")!!
        communication = CommunicationStore.getCommunication(adId)
        adPlayer = communication.ad.sheet
        networkToken = communication.networkMonitor.register(PlaybackEventHandler(this))
        // The monitor only reports changes, so the current state is applied once here.
        updateDisplayMode(communication.networkMonitor.state.connected)
    }

    /**
     * Pauses the ad and asks whether to close it.
     */
    fun onBackPressed() {
        isPaused.value = true
        closeRequested.value = true
    }

    /**
     * Shows the close button, which hides again after a short delay.
     */
    fun finishAd() {
        isCloseButtonVisible.value = true
        scheduleCloseButton()
    }

    /**
     * Updates ad mode based on network state and playback progress.
     */
    fun updateDisplayMode(isNetworkAvailable: Boolean) {
        // A non-null mode counts as visible; the mode only changes when visibility and
        // connectivity disagree.
        val isFullscreenVisible = displayMode.value != null

        // No change required
        if (isFullscreenVisible == isNetworkAvailable) return

        // Capped at 1, so a timestamp past the duration still counts as the end. Example: 15 of 15
        // gives 1.0, 14.9 of 15 about 0.99. A zero duration with zero timestamp gives NaN, which
        // never counts as the end.
        val progressRatio = derivedStateOf {
            (timestamp.value / duration.value).coerceAtMost(1.0f)
        }.value
        val hasReachedEnd = progressRatio == 1.0f

        // Losing the network hides the view unless playback has ended; regaining it shows SMALL,
        // or FULLSCREEN once ended.
        if (isFullscreenVisible) {
            // Hide unless playback has reached the end
            if (!hasReachedEnd) {
                displayMode.value = null
            }
        } else {
            // Creative dimensions are stored each time the mode goes from null to a size.
            val meta = communication.ad.advertising.creative.dimensions
            appInstallMeta.value = AppInstallMeta(
                name = meta.name,
                imageUrl = meta.imageUrl
            )

            displayMode.value =
                if (hasReachedEnd) AdSize.FULLSCREEN else AdSize.SMALL
        }
    }

    /**
     * Hides the close button after a short delay if it is visible.
     */
    fun scheduleCloseButton() {
        logger.d("showCloseButton")
        // Does nothing when the button is already hidden.
        if (isCloseButtonVisible.value) {
            // The job is kept so dismiss can cancel it before the 2_000 ms delay ends.
            hideJob = CoroutineScope(Dispatchers.IO).launch {
                delay(2_000)
                isCloseButtonVisible.value = false
            }
        }
    }

    /**
     * Releases resources and cleans up listeners.
     */
    override fun onCleared() {
        super.onCleared()
        // adPlayer and networkToken are lateinit; both must be assigned before the ViewModel is
        // cleared, or this throws.
        adPlayer.release()
        networkToken.unregister()
    }

    /**
     * Pauses ad playback.
     */
    fun pausePlayback() {
        adPlayer.pause()
        // The timer is optional; the player itself is always paused.
        playbackController?.pause()
    }

    /**
     * Resumes ad playback.
     */
    fun resumePlayback() {
        adPlayer.togglePlayback()
        playbackController?.resume()
    }

    /**
     * Dismisses ad and pauses playback.
     */
    fun dismiss() {
        logger.d("dismiss")
        pausePlayback()
        isDismissed.value = true
        // Cancelled so the pending hide cannot change button state after dismissal.
        hideJob?.cancel()
        isCloseButtonVisible.value = false
    }

    /**
     * Closes the ad-sheet screen.
     */
    fun closeAd(activity: Activity) {
        // The presenter closes before the communication is removed and the activity finishes.
        presenter?.close()

        with(CommunicationStore) {
            removeCommunication(communication)
        }
        activity.finish()
    }

    /**
     * Handles user interactions on the ad-sheet.
     */
    fun handleClick(activity: Activity, size: AdSize) {
        logger.d("clickAction - adId = $adId, size = $size")
        when (size) {
            AdSize.SMALL -> {

                communication.appSheetManager.showOnlineAppSheet(activity) {
                }
            }
            AdSize.FULLSCREEN -> {
                presenter?.dismiss(activity)
            }
        }
    }


    override fun onReady() {
        logger.d("onStarted")
        val currentAd = communication.ad
        with(communication.repository) {

            getTrackerEventStore().saveEvent(AdEventType.START, currentAd)

            getAnalyticEventStore().logAdEvent(
                ScreenEvents.PlaybackEvents.mapper.map(PlaybackEvent.START),
                currentAd
            )

        }
    }

    /**
     * Tracks VIDEO playback quartile progress.
     */
    private var quartileIndex = 1

    override fun onProgress(currentTime: Float, totalTime: Float) {
        duration.value = totalTime
        timestamp.value = currentTime

        // Progress is rounded to two decimals, so a quartile fires on the first update that rounds
        // to 0.25, 0.5 or 0.75 or past it. Example: 3.76 / 15 = 0.2507 rounds to 0.25. A zero
        // totalTime gives NaN, which matches no quartile.
        val progressPercent = currentTime / totalTime

        val rounded = (progressPercent * 100.0).let {
            kotlin.math.round(it)
        } / 100.0

        val ad = communication.ad

        with(communication.repository) {

            // quartileIndex keeps order: midpoint fires only after the first quartile, the third
            // only after midpoint, and each at most once because the index never resets.
            when (rounded) {

                in 0.25..<0.5 -> {
                    if (quartileIndex == 1) {
                        logger.d("onProgress - first quartile")
                        quartileIndex++

                        val event = PlaybackEvent.FIRST_QUARTILE
                        val mapped = ScreenEvents.PlaybackEvents.mapper.map(event)

                        getAnalyticEventStore().logAdEvent(mapped, ad)
                        getTrackerEventStore().saveEvent(AdEventType.PERCENT_25, ad)
                        showListener.onShowPlaybackEvent(event)
                    }
                }

                in 0.5..<0.75 -> {
                    if (quartileIndex == 2) {
                        logger.d("onProgress - second quartile")
                        quartileIndex++

                        val event = PlaybackEvent.MIDPOINT
                        val mapped = ScreenEvents.PlaybackEvents.mapper.map(event)

                        getAnalyticEventStore().logAdEvent(mapped, ad)
                        getTrackerEventStore().saveEvent(AdEventType.PERCENT_50, ad)
                        showListener.onShowPlaybackEvent(event)
                    }
                }

                in 0.75..1.0 -> {
                    if (quartileIndex == 3) {
                        logger.d("onProgress - third quartile")
                        quartileIndex++

                        val event = PlaybackEvent.THIRD_QUARTILE
                        val mapped = ScreenEvents.PlaybackEvents.mapper.map(event)

                        getAnalyticEventStore().logAdEvent(mapped, ad)
                        getTrackerEventStore().saveEvent(AdEventType.PERCENT_75, ad)
                        showListener.onShowPlaybackEvent(event)
                    }
                }
            }
        }
    }


    /**
     * Completion does not depend on quartileIndex, so it is reported whichever quartiles fired.
     */
    override fun onEnded() {
        logger.d("finished - adId = $adId")
        isCompleted.value = true

        with(communication.repository) {

            val ad = communication.ad

            getAnalyticEventStore().logAdEvent(
                ScreenEvents.PlaybackEvents.complete,
                ad
            )

            getTrackerEventStore().saveEvent(AdEventType.COMPLETE, ad)
        }

        // Final UI state after playback
        isEnded.value = true
    }
}
