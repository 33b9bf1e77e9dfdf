package ui

import android.app.Activity
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Window setup and the Material theme of the SDK's screens.
 */
object AppInfo {
    /**
     * Full screen: the system bars are hidden and come back only briefly on a swipe.
     */
    fun initialize(activity: Activity) {
        // Content draws under the system bars, so hiding them leaves no reserved strips.
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        WindowInsetsControllerCompat(activity.window, activity.window.decorView).apply {
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.systemBars())
        }
    }

    /**
     * Dark colours: white text on the background, amber primary buttons with dark text, indigo
     * secondary buttons with white text.
     */
    @Composable
    fun AppTheme(transparentBackground: Boolean = false, content: @Composable () -> Unit) {
        // darkColors fills every colour not listed here, such as error, with its dark defaults.
        MaterialTheme(
            colors = darkColors(
                primary = Color(0xFFFFB300),
                onPrimary = Color(0xFF1A1A1A),
                secondary = Color(0xFF3949AB),
                secondaryVariant = Color(0xFFFFD54F),
                onSecondary = Color.White,
                background = if (transparentBackground) Color.Transparent else Color(0xFF121826),
                onBackground = Color.White,
                surface = Color(0xFF2A3346),
                onSurface = Color.White
            ),
            content = content
        )
    }
}
