package ads

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.media3.common.Player

/**
 * A playable ad: builds its player inside the composition and is paused, resumed and released
 * together with the ad screen.
 */
interface AdSheet {
    /**
     * Must be called from a composable. The listener receives this player's events.
     */
    @Composable
    fun createPlayer(context: Context, playerListener: PlayerListener): Player

    fun pause()

    fun togglePlayback()

    fun setMuted(muted: Boolean)

    fun release()
}
