/*
 * Composable helpers adapt the UI to the device. They read the current configuration, density and
 * display metrics to detect orientation and tablets, to give a click modifier without ripple, and
 * to size text independently of the system font scale.
 */
package app.ui.components

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

@Composable
fun isLandscape(): Boolean {
    val configuration = LocalConfiguration.current
    return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}

@Composable
fun Modifier.noRippleClickable(onClick: () -> Unit): Modifier = composed {
    // Using composed gives each modified element its own remembered interaction source.
    ClickableModifierFactory(onClick).invoke(this)
}

// Cancels the system font scale so the size stays fixed
@Composable
fun scaleTextSize(size: TextUnit): TextUnit {
    val fontScale = LocalDensity.current.fontScale
    // 16sp with fontScale 1.25 gives 12.8sp, which the system scales back up to 16.
    return (size.value / fontScale).sp
}

// A smallest screen side above 600dp counts as a tablet
@Composable
fun isTablet(): Boolean {
    val context = LocalContext.current
    // Remembered without keys, so it is computed once per call site. Rotation cannot flip the
    // result because the smaller side is used.
    return remember {
        val metrics = context.resources.displayMetrics
        val smallestWidthDp = minOf(metrics.widthPixels, metrics.heightPixels) / metrics.density
        smallestWidthDp > 600
    }
}

@Composable
fun adaptiveLetterSpacing(): TextUnit {
    val baseSize = if (isTablet()) 0.3.sp else 0.4.sp
    return scaleTextSize(baseSize)
}
