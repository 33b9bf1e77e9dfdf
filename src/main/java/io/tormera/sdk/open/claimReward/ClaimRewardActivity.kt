/*
 * Shows a reward-claiming screen with Compose. The screen is driven by a presenter taken from the
 * launching intent's binder extra, and the presenter's state flow chooses the texts: a
 * RewardsPending state switches to reward-count plurals, and any other state keeps the
 * "unavailable" strings. Window focus changes and close requests reach the composition through two
 * shared flows that it collects. onCreate registers the focus listener and then notifies the
 * presenter, and onDestroy reverses both. Closing hides the content first and finishes the
 * activity 300 ms later.
 */
package io.tormera.sdk.open.claimReward

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver.OnWindowFocusChangeListener
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import app.reward.claim.RewardsBinder
import ads.controller.ClaimRewardPresenter
import ads.controller.ClaimRewardView
import app.ui.components.IconTypedButton as ActionButton
import app.ui.components.ButtonsType as ButtonStyle
import app.ui.components.adaptiveLetterSpacing as defaultLetterSpacing
import app.ui.components.isLandscape
import app.ui.components.isTablet
import app.ui.components.scaleTextSize as scaledFontSize
import io.tormera.sdk.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import ui.AppInfo

class ClaimRewardActivity : ComponentActivity(), ClaimRewardView, OnWindowFocusChangeListener {
    /**
     * Assigned in onCreate before anything else uses it; reading it earlier throws because it is
     * lateinit.
     */
    lateinit var presenter: ClaimRewardPresenter

    /**
     * Neither flow has replay, so a value emitted before the composition starts collecting is
     * lost. The collectors start from true until the first emission arrives.
     */
    val windowFocusFlow = MutableSharedFlow<Boolean>()
    val dismissFlow = MutableSharedFlow<Boolean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppInfo.initialize(this)
        // Requires an extras Bundle holding a RewardsBinder under "object_value" whose data is a
        // ClaimRewardPresenter. If the extra is absent, the !! throws; if the data has another
        // type, the cast throws.
        presenter = (intent.extras!!.getBinder("object_value") as RewardsBinder?)!!.data as ClaimRewardPresenter

        setContent {
            // Holds the latest lifecycle event seen by the observer below, starting at ON_CREATE.
            val currentEvent = remember { mutableStateOf(Lifecycle.Event.ON_CREATE) }
            val lifecycleOwner = LocalLifecycleOwner.current
            // Keyed on the owner, so the observer is moved if the owner changes and is removed
            // when the content leaves composition.
            DisposableEffect(lifecycleOwner) {
                val observer = LifecycleEventObserver { _, event -> currentEvent.value = event }
                lifecycleOwner.lifecycle.addObserver(observer)
                onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
            }
            val windowFocused = windowFocusFlow.collectAsState(true)
            val pressed = dismissFlow.collectAsState(true)
            // Starting at false with target true makes the entrance transition run on first
            // display.
            val visible = remember { MutableTransitionState(false).apply { targetState = true } }
            // close() emits false, which flips the target so the exit transition plays during
            // close()'s 300 ms delay.
            LaunchedEffect(pressed.value) {
                if (!pressed.value) {
                    visible.targetState = false
                }
            }
            // Runs on the first composition, because the initial value is true, and again each
            // time focus returns.
            LaunchedEffect(windowFocused.value) {
                if (windowFocused.value) AppInfo.initialize(this@ClaimRewardActivity)
            }
            // While the window lacks focus, ON_PAUSE is passed on whatever the real lifecycle
            // event is.
            val event = if (windowFocused.value) currentEvent.value else Lifecycle.Event.ON_PAUSE

            // Defaults for any presenter state other than RewardsPending; only that branch
            // overwrites them.
            var remainingRewards: Int? = null
            var title = stringResource(R.string.claim_reward_unavailable_title)
            var message = stringResource(R.string.claim_reward_unavailable_message)
            var buttonText = stringResource(R.string.ok)

            // Uses presenter.state as the value until the flow emits.
            val stateFlow = presenter.stateFlow.collectAsState(presenter.state)
            val celebrationVisible = remember { mutableStateOf(false) }
            // Once a RewardsPending state arrives, the flag stays true; nothing here sets it back
            // to false.
            LaunchedEffect(stateFlow.value) {
                if (stateFlow.value is ClaimRewardPresenter.PresenterState.RewardsPending) {
                    celebrationVisible.value = true
                }
            }
            when (val currentPresenterState = stateFlow.value) {
                is ClaimRewardPresenter.PresenterState.RewardsPending -> {
                    remainingRewards = currentPresenterState.numOfRewards
                    title = stringResource(R.string.welcome_back_online)
                    // The plural form and the format argument both use the count. For example, 3
                    // pending rewards picks the quantity string for 3 and fills 3 into it.
                    message = String.format(
                        LocalContext.current.resources.getQuantityString(
                            R.plurals.claim_reward_number_pending,
                            currentPresenterState.numOfRewards
                        ),
                        currentPresenterState.numOfRewards
                    )
                    buttonText = LocalContext.current.resources.getQuantityString(
                        R.plurals.claim_rewards,
                        currentPresenterState.numOfRewards
                    )
                }
                else -> {}
            }
            AppInfo.AppTheme(transparentBackground = false) {
                ClaimRewardSurface(celebrationVisible, visible, this@ClaimRewardActivity, title, message, buttonText, remainingRewards, event)
            }
        }
        // Runs after setContent so the content view exists for the findViewById lookup. The
        // presenter is told the view exists only after the UI is set up.
        setWindowFocusListener(true)
        presenter.onViewCreated()
        presenter.showClaimRewardContent(this, this)
    }

    /**
     * emit suspends, so it is launched in a new main-thread coroutine instead of being called
     * directly from the callback.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        CoroutineScope(Dispatchers.Main).launch {
            windowFocusFlow.emit(hasFocus)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the same listener instance added in onCreate, then tells the presenter the
        // view is gone.
        setWindowFocusListener(false)
        presenter.onViewDestroyed()
    }

    /**
     * The 300 ms wait gives the exit transition, triggered by the false emission, time to play
     * before finish() removes the activity.
     */
    override fun close() {
        CoroutineScope(Dispatchers.Main).launch {
            dismissFlow.emit(false)
            delay(300)
            finish()
        }
    }

    /**
     * Lays out the title, reward image, message and claim button in a centred column, choosing
     * sizes by device class and orientation. Outer padding is 20 dp in landscape and 30 dp
     * otherwise.
     */
    @Composable
    fun ClaimRewardsContent(
        claimRewardsTitle: String,
        claimRewardsMessage: String,
        claimRewardsButton: String,
        remainingRewards: Int?,
        onClaimButtonClick: () -> Unit
    ) {
        val isTablet = isTablet()
        val isLandscape = isLandscape()
        Column(
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.padding(if (isLandscape) 20.dp else 30.dp)
        ) {
            Text(
                text = claimRewardsTitle,
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colors.onSecondary,
                fontSize = scaledFontSize(if (isTablet) 28.sp else 22.sp),
                fontWeight = FontWeight.Bold,
                letterSpacing = defaultLetterSpacing(),
                textAlign = TextAlign.Center
            )
            Box(modifier = Modifier.padding(horizontal = 0.dp, vertical = 10.dp)) {
                // The image is 250 dp on tablets in either orientation. On phones it is 100 dp in
                // portrait and 70 dp in landscape.
                Image(
                    painter = painterResource(R.drawable.reward),
                    contentDescription = "",
                    modifier = if (isLandscape) {
                        Modifier.size(if (isTablet) 250.dp else 70.dp)
                    } else {
                        Modifier.size(if (isTablet) 250.dp else 100.dp)
                    }
                )
            }
            Text(
                text = claimRewardsMessage,
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colors.onSecondary,
                fontSize = scaledFontSize(if (isTablet) 20.sp else 16.sp),
                fontWeight = FontWeight.Bold,
                letterSpacing = defaultLetterSpacing(),
                textAlign = TextAlign.Center
            )
            val buttonModifier = Modifier.align(Alignment.CenterHorizontally)
            ActionButton(
                when {
                    // Tablet is checked before landscape, so a tablet in landscape gets 390 dp, a
                    // phone in landscape gets 340 dp, and a phone in portrait fills the width.
                    isTablet -> buttonModifier.width(390.dp)
                    isLandscape -> buttonModifier.width(340.dp)
                    else -> buttonModifier.fillMaxWidth()
                },
                onClaimButtonClick,
                claimRewardsButton,
                ButtonStyle.PRIMARY,
                remainingRewards
            )
        }
    }

    // Adds or removes this activity as a window focus listener on the content's root view.
    fun setWindowFocusListener(register: Boolean) {
        // Uses the root view's ViewTreeObserver; the !! throws if the content view is not found.
        val viewTreeObserver = findViewById<View>(android.R.id.content)!!.rootView.viewTreeObserver
        if (register) {
            viewTreeObserver.addOnWindowFocusChangeListener(this)
        } else {
            viewTreeObserver.removeOnWindowFocusChangeListener(this)
        }
    }

    /**
     * Without a call to super, back never finishes the activity; close() is the path here that
     * calls finish.
     */
    @Suppress("EmptyMethod")
    override fun onBackPressed() {
        // Back presses are ignored.
    }
}
