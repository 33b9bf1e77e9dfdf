/*
 * Draws the full-screen ad page as a composable content block. All UI state comes from the lazily
 * created view model and is read again on each composition. A base layer holds the content, bottom
 * bar and overlay, then one promo element chosen by the display mode. The close dialog and promo
 * link are drawn after that layer inside the Surface, so they sit on top of it when their flags
 * are set.
 */
package io.tormera.sdk.open.ads

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import coil.compose.AsyncImagePainter
import app.ui.components.isTablet
import app.ui.components.noRippleClickable
import composables.AdDialogComposables
import composables.AdLinkComposables
import composables.AdOverlayComposables
import app.player.AppPromoComposables
import app.layout.AdSize
import app.layout.AdViewModel

class AdSurfaceLambda(
    val activity: AdActivity,
    val viewModelLazy: Lazy<AdViewModel>,
    val painter: AsyncImagePainter?,
    val event: Lifecycle.Event
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Surface(
            modifier = Modifier
                .fillMaxSize(),
            color = MaterialTheme.colors.background
        ) {
            // A tap on this whole layer runs CloseAdAction, which gets the lazy view model rather
            // than its value.
            Box(
                modifier = Modifier.noRippleClickable(CloseAdAction(viewModelLazy))
            ) {
                Box(
                    modifier = Modifier.fillMaxSize()
                ) {
                    // The lifecycle event is passed through so the main content can react to pause
                    // or resume.
                    AdOverlayComposables.Content(viewModelLazy.value, event)
                }
                AdOverlayComposables.BottomBar(
                    Modifier.align(Alignment.BottomCenter),
                    viewModelLazy.value
                )
                AdOverlayComposables.Overlay(viewModelLazy.value)

                // The ad size picks between the compact install button and the full prompt screen
                when (viewModelLazy.value.displayMode.value) {
                    AdSize.SMALL -> {
                        // The tablet check sets every inset below: the frame padding is 30/50 dp
                        // on a tablet and 10/30 dp on a phone, and the button padding is 20 or 10
                        // dp.
                        val tablet = isTablet()
                        // With this modifier as the receiver, the padding(...) call inside chains
                        // onto the frame. On a phone the button is inset 10 dp from a translucent
                        // frame that is itself 10 dp in from the sides and 30 dp from the top and
                        // bottom.
                        with(
                            Modifier.padding(
                                horizontal = if (tablet) 30.dp else 10.dp,
                                vertical = if (tablet) 50.dp else 30.dp
                            ).background(
                                color = MaterialTheme.colors.background.copy(alpha = 0.4f),
                                shape = RoundedCornerShape(6.dp)
                            )
                        ) {
                            AppPromoComposables.InstallButton(
                                modifier = padding(if (tablet) 20.dp else 10.dp)
                                    .align(Alignment.BottomEnd),
                                painter = painter,
                                onClick = ShowSmallAction(activity, viewModelLazy)
                            )
                        }
                    }

                    AdSize.FULLSCREEN -> {
                        // The full prompt requires appInstallMeta to be set; a null value here
                        // throws.
                        val name = viewModelLazy.value.appInstallMeta.value!!.name
                        // isBusy is true only for ON_PAUSE or ON_STOP. For example, ON_RESUME
                        // gives false.
                        AppPromoComposables.PromptScreen(
                            painter = painter,
                            text = name,
                            isBusy = listOf(
                                Lifecycle.Event.ON_PAUSE,
                                Lifecycle.Event.ON_STOP
                            ).contains(event),
                            onClose = CloseAction(activity, viewModelLazy),
                            onClick = FullscreenAction(activity, viewModelLazy)
                        )
                    }

                    else -> {}
                }
            }

            // Setting closeRequested overlays the dialog on the ad without removing the base
            // layer.
            if (viewModelLazy.value.closeRequested.value) {
                AdDialogComposables.Dialog(activity, viewModelLazy.value)
            }
            // The promo link gets an action that opens a URL through the activity and an action
            // that stops the ad.
            if (viewModelLazy.value.showPromo.value) {
                AdLinkComposables.Link(
                    openUrlAction = OpenUrlAction(activity),
                    stopAd = StopAdAction(viewModelLazy)
                )
            }
        }
    }
}
