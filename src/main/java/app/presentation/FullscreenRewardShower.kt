package app.presentation

import android.app.Activity
import app.layout.AdSize
import app.layout.AdViewModel
import app.layout.AppSheetManager
import app.payload.LogTagHolder
import app.util.Ad
import app.session.RewardsManager
import app.util.Reward
import app.util.toTormeraReward
import identity.SettingsRepository
import io.tormera.sdk.ShowListener
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FullscreenRewardShower(
    val logger: LogTagHolder,
    val appSheetManager: AppSheetManager,
    val listener: ShowListener,
    val configProvider: SettingsRepository,
    val rewardsManager: RewardsManager,
    val ad: Ad
) : Presenter {

    /**
     * Kept so close() can report the same reward that was announced in present().
     */
    var pendingReward: Reward? = null

    override fun present(activity: Activity, viewModel: AdViewModel, updateUI: (AdSize?) -> Unit) {
        logger.tag(FullscreenRewardShower::class.java)
        updateUI(AdSize.FULLSCREEN)
        // Marked unclaimed here; the claim flow later selects rewards whose claimed flag is false.
        val reward = Reward(
            ad = ad,
            claimed = false,
            timestamp = Date().time
        )
        pendingReward = reward
        // Stored under the same id (the ad's object id), so the claim flow finds it.
        CoroutineScope(Dispatchers.IO).launch { rewardsManager.loadRewards(ad) }
        listener.onUserClaimedReward(reward.toTormeraReward())

        // The app sheet is shown unless the settings explicitly disable it
        if (configProvider.loadSettings()?.isAppSheetEnabled() == false) return

        appSheetManager.showOnlineAppSheet(
            activity = activity,
            callback = NoOpCallback
        )
    }

    override fun dismiss(activity: Activity) {
        // Dismissing always shows the sheet, without checking the settings flag that present()
        // honours.
        appSheetManager.showOnlineAppSheet(activity = activity, callback = NoOpCallback)
    }

    override fun close() {
        // Completion is reported only if present() ran and set a pending reward.
        pendingReward?.let {
            listener.onShowCompleted(it.toTormeraReward())
        }
    }
}
