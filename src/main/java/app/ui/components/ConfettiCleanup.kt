package app.ui.components

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import com.airbnb.lottie.LottieCompositionFactory

/**
 * Drops the cached confetti compositions once the overlay leaves composition.
 */
class ConfettiCleanup(private val context: Context) : DisposableEffectResult {
    /**
     * Clears the whole Lottie composition cache, not only the confetti entries.
     */
    override fun dispose() {
        LottieCompositionFactory.clearCache(context)
    }
}
