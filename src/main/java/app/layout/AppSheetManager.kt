/*
 * Shows the app sheet for one ad through a LoadListener, and logs an analytics event and a
 * reward-click tracker event only on the first show per instance. Each call builds an unclaimed
 * Reward stamped with the current time. It then launches display on the main dispatcher and calls
 * the caller's callback once display completes.
 */
package app.layout

import android.app.Activity
import app.payload.LogTagHolder
import app.session.Session
import ad.cache.ErrorCallback
import ad.cache.LoadError
import ad.cache.LoadListener
import ad.events.ScreenEvents
import app.util.Ad
import app.util.AdEventType
import app.util.Reward
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AppSheetManager(val logger: LogTagHolder,
                      private val repository: Session,
                      private val appSheet: LoadListener,
                      val ad: Ad) {
    /**
     * Per-instance flag, so a new AppSheetManager for the same ad tracks the click again.
     */
    var onlineClickTracked = false

    fun showOnlineAppSheet(activity: Activity, callback: () -> Unit) {
        logger.d("onlineAppSheet - wasOnlineClickTracked = $onlineClickTracked")
        val earnedReward = Reward(
            claimed = false,
            timestamp = Date().time,
            ad = ad
        )
        // The click is only tracked the first time the sheet is shown
        if (!onlineClickTracked) {
            onlineClickTracked = true
            repository.getAnalyticEventStore().logAdEvent(ScreenEvents.Placement.APP_SHEET, ad)
            repository.getTrackerEventStore().saveEvent(AdEventType.REWARD_CLICK, ad)
        }
        // A new scope on every call, so the method returns before display starts.
        CoroutineScope(Dispatchers.Main).launch {
            appSheet.display(earnedReward, activity, object : ErrorCallback {
                // Errors are ignored, so the callback runs only on successful completion.
                override fun onError(loadError: LoadError) {
                }

                override fun onComplete() {
                    callback()
                }
            })
        }
    }
}
