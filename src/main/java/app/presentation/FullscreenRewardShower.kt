package app.presentation

import android.app.Activity
import app.layout.AdSize
import app.layout.AdViewModel
import app.layout.AppSheetManager
import app.payload.LogTagHolder
import app.util.Ad
import app.util.EarnedReward
import app.util.EarnedRewardMapper
import identity.SettingsRepository
import io.tormera.sdk.ShowListener
import java.util.Date

class FullscreenRewardShower(
    val logger: LogTagHolder,
    val appSheetManager: AppSheetManager,
    val listener: ShowListener,
    val configProvider: SettingsRepository,
    val ad: Ad
) : Presenter {

    /**
     * Kept so close() can report the same reward that was announced in present().
     */
    var pendingReward: EarnedReward? = null

    override fun present(activity: Activity, viewModel: AdViewModel, updateUI: (AdSize?) -> Unit) {
        logger.tag(FullscreenRewardShower::class.java)
        updateUI(AdSize.FULLSCREEN)
        // Marked unsent here; the claim flow later selects rewards whose sent flag is false.
        val reward = EarnedReward(
            ad = ad,
            sent = false,
            timestamp = Date().time
        )
        pendingReward = reward
        listener.onUserClaimedReward(EarnedRewardMapper.toPublicReward(reward))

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
            listener.onShowCompleted(EarnedRewardMapper.toPublicReward(it))
        }
    }
}
