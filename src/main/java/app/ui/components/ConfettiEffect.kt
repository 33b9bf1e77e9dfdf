/*
 * Plays a confetti Lottie animation that is picked by orientation and fires one long-press haptic
 * shortly after appearing. It also ties ConfettiCleanup, built from the current context, to the
 * overlay's disposal.
 */
package app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import io.tormera.sdk.R
import kotlinx.coroutines.delay

@Composable
internal fun ConfettiOverlay(modifier: Modifier) {
    // The composition loads asynchronously; while its value is still null, LottieAnimation draws
    // nothing.
    val composition by rememberLottieComposition(
        LottieCompositionSpec.RawRes(if (isLandscape()) R.raw.confetti_landscape else R.raw.confetti)
    )
    val haptic = LocalHapticFeedback.current
    // Keyed on Unit, the haptic runs once per entry into composition, 300 ms later, and is
    // cancelled if the overlay leaves before then.
    LaunchedEffect(Unit) {
        delay(300)
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    }
    val context = LocalContext.current
    // The DisposableEffect block must return a disposal result, so ConfettiCleanup runs when the
    // overlay leaves composition.
    DisposableEffect(Unit) { ConfettiCleanup(context) }
    LottieAnimation(composition = composition, modifier = modifier, speed = 1.5f, contentScale = ContentScale.Crop)
}
