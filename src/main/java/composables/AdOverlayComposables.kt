package composables

import android.view.SurfaceView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import app.layout.AdViewModel
import app.ui.components.IconOnlyButton
import io.tormera.sdk.R

/**
 * The ad's video, its progress bar and the close button drawn above them.
 */
object AdOverlayComposables {

    /**
     * Plays the ad on a surface; playback pauses with the lifecycle event or the user's pause and
     * resumes on ON_RESUME.
     */
    @Composable
    fun Content(viewModel: AdViewModel, event: Lifecycle.Event) {
        // Runs on every recomposition; whether this builds a new player each time depends on
        // adPlayer.
        val player = viewModel.adPlayer.createPlayer(LocalContext.current, viewModel)
        // The factory runs only once, so the surface is bound to the player returned by the first
        // composition.
        AndroidView(
            factory = { SurfaceView(it).apply { player.setVideoSurfaceView(this) } },
            modifier = Modifier.fillMaxSize()
        )
        val paused = viewModel.isPaused.value
        // Keyed on both values, so the effect reruns whenever the lifecycle event or the user's
        // pause changes.
        LaunchedEffect(event, paused) {
            // The user's pause wins, so playback stays paused on ON_RESUME while isPaused is set.
            // Other events, such as ON_START, leave playback as it is.
            if (paused || event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_STOP) {
                viewModel.pausePlayback()
            } else if (event == Lifecycle.Event.ON_RESUME) {
                viewModel.resumePlayback()
            }
        }
    }

    @Composable
    fun BottomBar(modifier: Modifier, viewModel: AdViewModel) {
        // A fraction between 0 and 1, so timestamp and duration must use the same unit; 7.5 of 30
        // gives 0.25.
        LinearProgressIndicator(
            progress = viewModel.timestamp.value / viewModel.duration.value,
            modifier = modifier.fillMaxWidth()
        )
    }

    /**
     * The close button, while the view model shows it; it asks whether to close the ad.
     */
    @Composable
    fun Overlay(viewModel: AdViewModel) {
        if (viewModel.isCloseButtonVisible.value) {
            Box(modifier = Modifier.fillMaxSize()) {
                // Goes through onBackPressed, so the close button and the back key act the same.
                IconOnlyButton(
                    Modifier.align(Alignment.TopEnd).padding(16.dp),
                    { viewModel.onBackPressed() },
                    R.drawable.close
                )
            }
        }
    }
}
