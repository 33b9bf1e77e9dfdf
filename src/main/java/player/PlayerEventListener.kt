/*
 * Passes ExoPlayer events to the owning control. isPlaying changes go into the Compose state that
 * gates progress polling. Reaching STATE_ENDED marks the control ended, detaches this listener and
 * notifies onEnded.
 */
package player

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class PlayerEventListener(
    val owner: ExoPlayerControl,
    val player: ExoPlayer,
    val playingState: MutableState<Boolean>,
) : Player.Listener {

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        owner.logger.d("onPlaybackStateChanged - playbackState = $playbackState")
        if (playbackState == Player.STATE_ENDED) {
            owner.ended = true
            // Removing itself stops later state callbacks from reporting the end again.
            player.removeListener(this)
            owner.listener?.onEnded()
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
        owner.logger.d("onIsPlayingChanged - exoIsPlaying = $isPlaying")
        playingState.value = isPlaying
    }

}
