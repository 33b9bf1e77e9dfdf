package composables

import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable

object AdLinkComposables {
    private const val URL = "https://play.google.com/store/apps"

    /**
     * A link that stops the ad before opening its page.
     */
    @Composable
    fun Link(openUrlAction: (String) -> Unit, stopAd: () -> Unit) {
        // The ad is stopped first, so it is already halted when the page opens.
        TextButton(onClick = {
            stopAd()
            openUrlAction(URL)
        }) {
            Text(URL)
        }
    }
}
