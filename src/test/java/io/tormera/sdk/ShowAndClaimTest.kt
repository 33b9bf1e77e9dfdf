/*
 * Drives showAd and claimRewards through their screens in one run. An online ad reports its reward
 * to the show listener, the claim screen claims it, and a second ad ends offline so its reward is
 * kept for later from the earned-reward screen. Each screen is built from the intent the
 * application shadow recorded, then advanced by idling the main looper and by semantic taps. The
 * listener lists and getRewards are checked after each part.
 */
package io.tormera.sdk

import android.app.Activity
import android.os.Looper
import io.tormera.sdk.TestSupport.app
import io.tormera.sdk.TestSupport.onIo
import io.tormera.sdk.TestSupport.tap
import io.tormera.sdk.TestSupport.waitFor
import io.tormera.sdk.open.ads.AdActivity
import io.tormera.sdk.open.claimReward.ClaimRewardActivity
import io.tormera.sdk.open.earnedReward.EarnedRewardActivity
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The jobs with screens: show an ad, claim its reward, then an ad ending offline, from the entry
 * point against the ad-server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class ShowAndClaimTest {
    /**
     * A plain resumed activity that serves as the host the SDK's screens are launched from.
     */
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun tearDown() = TestSupport.stop()

    @Test
    fun showAdReportsTheRewardClaimRewardsClaimsItAndAnOfflineEndCollectsItLater() {
        TestSupport.addVideoDecoder()
        TestSupport.initialize()
        waitFor("the videos") { File(app.filesDir, "tormera_assets/ad-1/video.mp4").length() == File("stubs/adserver/data/video.mp4").length() }

        val ad = onIo { Tormera.createAd() }
        val shown = mutableListOf<String>()
        val listener = object : ShowListener {
            override fun onShowPlaybackEvent(event: PlaybackEvent) { shown += "$event" }
            override fun onUserClaimedReward(reward: TormeraReward) { shown += "reward ${reward.id}" }
            override fun onShowCompleted(reward: TormeraReward) { shown += "completed ${reward.id}" }
        }
        onIo { Tormera.showAd(host, ad, listener) }
        val adScreen = Robolectric.buildActivity(AdActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitFor("the end of the video", 60) { shown.any { it.startsWith("reward") } }
        // nextStartedActivity takes recorded intents in the order they were started. So the store
        // launch with the market scheme is checked here, after the ad screen's own intent was
        // taken.
        assertEquals("market", shadowOf(app).nextStartedActivity.data?.scheme)
        repeat(60) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) } // the close button fills for 5 s
        tap(adScreen, null)
        waitFor("the ad screen to close") { adScreen.isFinishing }
        val id = ad.objectId
        // All three quartiles arrive before the reward and the completion, and the reward id is
        // the ad's object id.
        assertEquals(listOf("FIRST_QUARTILE", "MIDPOINT", "THIRD_QUARTILE", "reward $id", "completed $id"), shown)
        // After an online show, the reward stays unclaimed until claimRewards is used.
        assertEquals(listOf(TormeraReward(id)), Tormera.getRewards().unclaimed)

        val claimed = mutableListOf<String>()
        onIo {
            Tormera.claimRewards(host, object : ClaimRewardsListener {
                override fun onRewardScreenShown() { claimed += "shown" }
                override fun onStoreClick() { claimed += "store" }
                override fun onUserClaimedReward(reward: TormeraReward) { claimed += "claimed ${reward.id}" }
                override fun onRewardScreenClosed() { claimed += "closed" }
            })
        }
        val claimScreen = Robolectric.buildActivity(ClaimRewardActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The screen-shown callback is the first one, so any entry means the screen is up.
        waitFor("the claim screen") { claimed.isNotEmpty() }
        tap(claimScreen, "Claim reward")
        waitFor("the claim screen to close") { claimScreen.isFinishing }
        // One tap on Claim reward produces the store click, then the claim, then the close.
        assertEquals(listOf("shown", "store", "claimed $id", "closed"), claimed)
        assertEquals(listOf(TormeraReward(id)), Tormera.getRewards().claimed)

        // Offline when the next ad ends: the reward is stored and the earned-reward screen collects it.
        TestSupport.network(connected = false)
        val offlineAd = onIo { Tormera.createAd() }
        shown.clear()
        onIo { Tormera.showAd(host, offlineAd, listener) }
        val offlineScreen = Robolectric.buildActivity(AdActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Offline, the ad screen finishes by itself at the end of the video, with no close tap.
        waitFor("the offline end of the video", 60) { offlineScreen.isFinishing }
        // recreated once, as after a configuration change
        val earned = Robolectric.buildActivity(EarnedRewardActivity::class.java, shadowOf(app).nextStartedActivity).setup().recreate().get()
        // Runs half a second of main-looper time on the recreated screen before its button is
        // tapped.
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        tap(earned, "Claim later")
        waitFor("the earned-reward screen to close") { earned.isFinishing }
        // After Claim later, the show listener's latest callback is the completion for the offline
        // ad.
        assertEquals("completed ${offlineAd.objectId}", shown.last())
        // The offline reward is stored as unclaimed rather than lost.
        assertEquals(listOf(TormeraReward(offlineAd.objectId)), Tormera.getRewards().unclaimed)
    }
}
