/*
 * The dialog that confirms closing an ad while it plays. Confirming calls the view model's closeAd
 * with the activity. A dismissal, by the button or by tapping outside, resets the view model's
 * close and pause flags instead.
 */
package composables

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.layout.AdViewModel
import io.tormera.sdk.R
import io.tormera.sdk.open.ads.AdActivity

object AdDialogComposables {

    /**
     * Asks whether to close the ad or go on watching; going on resumes playback.
     */
    @Composable
    fun Dialog(activity: AdActivity, viewModel: AdViewModel) {
        // Dismissing from outside and pressing the resume button share this lambda, so both reset
        // the same two flags.
        val resume = {
            viewModel.closeRequested.value = false
            viewModel.isPaused.value = false
        }
        // The message, the close button and the resume button text all come from SDK string
        // resources.
        AlertDialog(
            onDismissRequest = resume,
            text = { Text(stringResource(R.string.close_ad_message)) },
            confirmButton = {
                TextButton(onClick = { viewModel.closeAd(activity) }) {
                    Text(stringResource(R.string.close_ad))
                }
            },
            dismissButton = {
                TextButton(onClick = resume) { Text(stringResource(R.string.resume_ad)) }
            }
        )
    }
}
