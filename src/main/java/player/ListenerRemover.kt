package player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player

/**
 * Compose disposal hook that detaches the listener when the effect leaves composition.
 */
class ListenerRemover(val player: Player, val listener: Player.Listener) : DisposableEffectResult {
    override fun dispose() {
        // Otherwise the player keeps calling a listener that belongs to a disposed composition.
        player.removeListener(listener)
    }
}
