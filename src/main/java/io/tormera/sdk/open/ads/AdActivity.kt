/*
 * Hosts an ad in a Compose screen driven by AdViewModel. onCreate initializes the view model from
 * the launching intent, sets up back handling, and sets content that renders AdSurface with action
 * objects that all share one lazy view model. When the view model raises isEnded, a reward
 * presenter is chosen and run. Window focus changes are pushed into windowFocusFlow and combined
 * with lifecycle events, so the surface sees a pause whenever focus is lost.
 */
package io.tormera.sdk.open.ads

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import coil.size.Size
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import app.payload.LogTagHolder
import app.presentation.EarnedRewardShower
import app.presentation.FullscreenRewardShower
import app.LogTags
import ui.AppInfo
import app.layout.AdSize
import app.layout.AdViewModel
import app.layout.UpdateUiCallback

class AdActivity : ComponentActivity() {

    /**
     * With no replay and no buffer, a value emitted while nothing collects is dropped, and emit
     * suspends until the active collector takes it.
     */
    val windowFocusFlow = MutableSharedFlow<Boolean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The Lazy itself is kept so each action class can resolve the same view model later
        // through viewModelLazy.value.
        val viewModelLazy = viewModels<AdViewModel>()
        val viewModel by viewModelLazy
        // This runs on every onCreate, including recreation after a configuration change, when the
        // view model instance survives.
        viewModel.initialize(intent)

        // Back is always consumed: in FULLSCREEN it does nothing, and in other modes it is
        // forwarded to the view model.
        onBackPressedDispatcher.addCallback(this) {
            if (viewModel.displayMode.value != AdSize.FULLSCREEN) {
                viewModel.onBackPressed()
            }
        }

        setContent {
            val lifecycleState = remember { mutableStateOf(Lifecycle.Event.ON_CREATE) }
            val lifecycleOwner = LocalLifecycleOwner.current

            // Adding the observer replays events up to the current state, which replaces the
            // ON_CREATE seed. Removing it on dispose stops a replaced owner from writing into this
            // state.
            DisposableEffect(lifecycleOwner) {
                val observer = LifecycleEventObserver { _, event -> lifecycleState.value = event }
                lifecycleOwner.lifecycle.addObserver(observer)
                onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
            }

            // isEnded is cleared before presenting; otherwise each recomposition would build and
            // present another presenter.
            if (viewModel.isEnded.value) {
                viewModel.apply {
                    isEnded.value = false
                    with(communication.adContext) {
                        // The full-screen reward path runs when the network is connected or an
                        // online click was already tracked. Otherwise EarnedRewardShower runs, and
                        // it gets no listener, config or sheet manager.
                        presenter = when {
                            networkMonitor.state.connected || appSheetManager.onlineClickTracked -> {
                                FullscreenRewardShower(
                                    logger = LogTagHolder(LogTags.tagFor(FullscreenRewardShower::class.java)),
                                    appSheetManager = appSheetManager,
                                    listener = listener,
                                    configProvider = configProvider,
                                    rewardsManager = rewardsManager,
                                    ad = ad,
                                )
                            }

                            else -> {
                                EarnedRewardShower(
                                    logger = LogTagHolder(LogTags.tagFor(EarnedRewardShower::class.java)),
                                    rewardsManager = rewardsManager,
                                    ad = ad,
                                )
                            }
                        }
                        presenter?.present(this@AdActivity, viewModel, UpdateUiCallback(viewModel))
                    }
                }
            }

            // Losing window focus is treated like a pause for the ad content
            val effectiveLifecycleState =
                if (windowFocusFlow.collectAsState(initial = true).value) {
                    // collectAsState starts at true, so until the first focus change the real
                    // lifecycle event passes through.
                    lifecycleState.value
                } else Lifecycle.Event.ON_PAUSE

            // The painter is requested only when a display mode is set and the install metadata
            // has an image URL; in every other case appIcon is null.
            val appIcon = if (viewModel.displayMode.value != null) {
                viewModel
                    .appInstallMeta
                    .value
                    ?.imageUrl
                    ?.let { acquireAppIcon(it) }
            } else null
            AppInfo.AppTheme(transparentBackground = false) {
                // onClose and onCloseAd both get a CloseAction. onClickBack gets CloseAdAction,
                // which toggles pause and finishes the ad instead.
                AdSurface(
                    onFullscreen = FullscreenAction(
                        activity = this@AdActivity,
                        viewModelLazy = viewModelLazy,
                    ),
                    onSmall = ShowSmallAction(
                        activity = this@AdActivity,
                        viewModelLazy = viewModelLazy,
                    ),
                    onClose = CloseAction(
                        activity = this@AdActivity,
                        viewModelLazy = viewModelLazy,
                    ),
                    onOpenUrl = OpenUrlAction(
                        activity = this@AdActivity,
                    ),
                    onStopAd = StopAdAction(
                        viewModelLazy = viewModelLazy,
                    ),
                    onCloseAd = CloseAction(
                        activity = this@AdActivity,
                        viewModelLazy = viewModelLazy,
                    ),
                    onClickBack = CloseAdAction(
                        viewModelLazy = viewModelLazy,
                    ),
                    appIcon = appIcon,
                    lifecycleEvent = effectiveLifecycleState,
                )
            }

        }
    }

    /**
     * Size.ORIGINAL makes Coil decode the image at its own dimensions instead of fitting it to the
     * composable's size.
     */
    @Composable
    private fun acquireAppIcon(imageUrl: String): AsyncImagePainter {
        return rememberAsyncImagePainter(ImageRequest.Builder(LocalContext.current)
            .data(imageUrl)
            .size(Size.ORIGINAL)
            .build()
        )
    }

    override fun onResume() {
        super.onResume()
        // This is called on every resume, not only once at creation.
        AppInfo.initialize(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // Because emit is a suspend call, it runs in a coroutine on the main dispatcher rather
        // than inside this callback.
        CoroutineScope(Dispatchers.Main).launch {
            windowFocusFlow.emit(hasFocus)
        }
    }

}
