package io.tormera.sdk.open.ads

import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import coil.compose.AsyncImagePainter
import app.layout.AdViewModel

/**
 * The ad screen. AdSurfaceLambda draws it and builds the same actions from the activity and its
 * view model, so the actions passed here are not read again.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun AdSurface(
    onFullscreen: () -> Unit,
    onSmall: () -> Unit,
    onClose: () -> Unit,
    onOpenUrl: (String) -> Unit,
    onStopAd: () -> Unit,
    onCloseAd: () -> Unit,
    onClickBack: () -> Unit,
    appIcon: AsyncImagePainter?,
    lifecycleEvent: Lifecycle.Event,
) {
    // Throws ClassCastException unless the surface is hosted in an AdActivity.
    val activity = LocalContext.current as AdActivity
    // Passes the lazy, activity-scoped AdViewModel; the trailing () draws the screen.
    AdSurfaceLambda(activity, activity.viewModels<AdViewModel>(), appIcon, lifecycleEvent)()
}
