/*
 * Plays one ad video URL through a Media3 ExoPlayer in Compose and reports ready, progress and end
 * to a PlayerListener. createPlayer builds the player once, attaches a PlayerEventListener that
 * mirrors isPlaying into Compose state, and polls the position while playing. The ended flag is
 * shared with that listener, and release drops the player and the listener.
 */
package player

import android.content.Context
import ads.AdSheet
import ads.PlayerListener
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.extractor.DefaultExtractorsFactory
import app.payload.Logger
import kotlinx.coroutines.delay
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class ExoPlayerControl(
    val url: String,
    val logger: Logger
) : AdSheet {
    var player: Player? = null
    var listener: PlayerListener? = null
    var ended = false

    @Composable
    override fun createPlayer(context: Context, playerListener: PlayerListener): Player {
        logger.d("withPlayer start")
        // remember keeps one player across recompositions, so the listener is stored and playback
        // is started only on the first composition.
        val exoPlayer = remember {
            this@ExoPlayerControl.listener = playerListener
            val player = ExoPlayer.Builder(context, DefaultMediaSourceFactory(context, DefaultExtractorsFactory())).build().apply {
                val mediaItem = MediaItem.fromUri(url)
                setMediaItem(mediaItem)
                setSeekParameters(SeekParameters.CLOSEST_SYNC)
                playWhenReady = false
                videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
            }.also { this@ExoPlayerControl.player = it }

            player.prepare()
            // play() overrides the false playWhenReady set above; onReady fires right after
            // prepare(), which does not wait for buffering.
            player.play()
            listener?.onReady()

            player
        }

        val playingState = remember { mutableStateOf(false) }

        DisposableEffect(Unit) {
            val listener = PlayerEventListener(this@ExoPlayerControl, player = exoPlayer, playingState)
            exoPlayer.addListener(listener)
            ListenerRemover(exoPlayer, listener)
        }

        // Polling runs only while playing and not ended; when playingState turns false, the effect
        // leaves composition and its coroutine is cancelled.
        if (playingState.value && !ended) {
            LaunchedEffect(Unit) {
                val duration = player?.duration?.toFloat() ?: 1f
                while (true) {
                    val current = player?.currentPosition?.toFloat() ?: 1f
                    val differenceMs = current - duration
                    // Example: a duration of 10000 and a position of 10350 give 350, which is
                    // above 300, so playback counts as ended.
                    if (differenceMs > 300) {
                        // Position ran past the duration: treat playback as finished
                        ended = true
                        playingState.value = false
                        listener?.onEnded()
                        break
                    }
                    listener?.onProgress(current, duration)
                    // One second divided by 33 is about 30 ms, so progress is reported roughly 33
                    // times a second.
                    delay(1.toDuration(DurationUnit.SECONDS) / 33)
                }
            }
        }

        return player!!
    }

    override fun pause() {
        player?.pause()
    }

    override fun togglePlayback() {
        when(ended) {
            // Once ended, the player seeks to the duration instead of calling play().
            true -> player?.apply { seekTo(duration) }
            false -> player?.play()
        }
    }

    override fun setMuted(muted: Boolean) {
        logger.d("mute - isMuted = $muted")
        player?.volume = if (muted) 0f else 1f
    }

    /**
     * Clearing both references makes later pause, mute and toggle calls do nothing through the
     * null-safe calls.
     */
    override fun release() {
        player?.release()
        player = null
        listener = null
    }
}
