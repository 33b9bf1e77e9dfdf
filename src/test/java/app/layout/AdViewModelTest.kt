/*
 * Checks that AdViewModel reports each playback quartile to the show listener exactly once and in
 * order, whatever order or spacing the progress updates arrive in. It builds a full Communication
 * over in-memory stores, an AppSheetCache and a RewardsManager, and assigns it to the view model
 * before any onProgress call. Each call passes a position and a duration, and the listener appends
 * every PlaybackEvent it hears to one list that the assertions compare.
 */
package app.layout

import ad.cache.AppSheetCache
import app.SdkStorage
import app.communication.Communication
import app.payload.LogTagHolder
import app.session.RewardsManager
import app.state.NetworkMonitor
import app.util.Ad
import app.util.Ad2
import app.util.AdType
import identity.SettingsRepository
import io.tormera.sdk.PlaybackEvent
import io.tormera.sdk.ShowListener
import io.tormera.sdk.TestSupport
import io.tormera.sdk.TormeraReward
import io.tormera.sdk.internal.monitor.AppStateMonitor
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import player.ExoPlayerControl

@RunWith(RobolectricTestRunner::class)
class AdViewModelTest {
    @Test
    fun quartilesFireInOrderAndEachOnce() {
        val context = RuntimeEnvironment.getApplication()
        val logger = LogTagHolder("AdViewModelTest")
        val storage = SdkStorage(context)
        val network = NetworkMonitor(context, logger, Dispatchers.IO)
        val repository = TestSupport.memoryStores(storage, network, logger)
        val sheets = AppSheetCache(AppStateMonitor(logger), logger)
        val none = emptyList<String>()
        val stored = Ad2("ad-1", Ad2.App("com.example.game"), Ad2.Stats(1.0), AdType.VIDEO, 1, null, Ad2.Source("video.mp4"), null, false,
            Ad2.Trackers(none, none, none, none, none, none, none, none, none, none, none, none), Ad2.Creative(Ad2.Dimensions("", "")))
        val ad = Ad("object-1", stored, ExoPlayerControl("video.mp4", logger))
        val heard = mutableListOf<PlaybackEvent>()
        val listener = object : ShowListener {
            override fun onShowPlaybackEvent(event: PlaybackEvent) { heard += event }
            override fun onUserClaimedReward(reward: TormeraReward) {}
            override fun onShowCompleted(reward: TormeraReward) {}
        }
        val model = AdViewModel()
        model.communication = Communication(ad, listener, repository, AppSheetManager(logger, repository, sheets, ad), network,
            SettingsRepository(storage), RewardsManager(network, repository.getRewardStore(), sheets, logger))

        // midpoint before the first quartile, the first twice, the third before the midpoint: each fires once, in order
        listOf(7.5f, 3.75f, 3.8f, 11.25f, 7.5f, 11.25f, 7.5f).forEach { model.onProgress(it, 15f) }
        // With a 15 s duration the quartile points are 3.75, 7.5 and 11.25. The first update, at
        // 7.5, must give the first quartile before the midpoint. The repeated 3.75, 7.5 and 11.25
        // updates must add nothing.
        assertEquals(listOf(PlaybackEvent.FIRST_QUARTILE, PlaybackEvent.MIDPOINT, PlaybackEvent.THIRD_QUARTILE), heard)

        // updates a second apart on a 6 s video, none of them at a quartile point: each still fires once, in order
        heard.clear()
        // A fresh view model is needed because the first one has already fired all three events.
        // It shares the same communication, so its events land in the same heard list.
        val coarse = AdViewModel().also { it.communication = model.communication }
        (1..5).forEach { coarse.onProgress(it.toFloat(), 6f) }
        // On a 6 s video the points are 1.5, 3 and 4.5. Updates at 1 to 5 s land exactly on only
        // one of them, so an event must fire on the first update that passes its point, not only
        // on one that hits it.
        assertEquals(listOf(PlaybackEvent.FIRST_QUARTILE, PlaybackEvent.MIDPOINT, PlaybackEvent.THIRD_QUARTILE), heard)
    }
}
