package io.tormera.sdk.open.ads

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.core.content.ContextCompat

internal class OpenUrlAction(
    private val activity: AdActivity
) : (String) -> Unit {

    /**
     * Uri.parse does not validate; a scheme that no app handles opens nothing and the ad screen
     * stays.
     */
    override fun invoke(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            ContextCompat.startActivity(activity, intent, null)
        } catch (e: ActivityNotFoundException) {
        }
    }

}
