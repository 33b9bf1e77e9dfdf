package io.tormera.sdk.open.ads

import android.content.Intent
import android.net.Uri
import androidx.core.content.ContextCompat

internal class OpenUrlAction(
    private val activity: AdActivity
) : (String) -> Unit {

    /**
     * Uri.parse does not validate; an unhandled scheme makes startActivity throw
     * ActivityNotFoundException.
     */
    override fun invoke(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        ContextCompat.startActivity(activity, intent, null)
    }

}
