/*
 * Runs the public Tormera calls end to end in the order a host app would make them: initialize,
 * createAd, showAd, getRewards and claimRewards, then waits for the uploads. Each SDK call runs
 * through onIo off the main thread while the main looper is idled. Each screen the SDK launches is
 * built from the intent the application shadow recorded, and taps go through the Compose semantics
 * tree. Listeners append to plain lists that waitFor polls, and everything is printed.
 */
package io.tormera.sdk

import android.app.Activity
import android.os.Looper
import app.network.ServerConfig
import io.tormera.sdk.TestSupport.app
import io.tormera.sdk.TestSupport.onIo
import io.tormera.sdk.TestSupport.tap
import io.tormera.sdk.TestSupport.waitFor
import io.tormera.sdk.open.ads.AdActivity
import io.tormera.sdk.open.claimReward.ClaimRewardActivity
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The example host app, run under Robolectric (README: `mvn -B test -Dtest=ExampleHost
 * -Dsurefire.failIfNoSpecifiedTests=false`): against the ad-server stand-in it initialises the SDK,
 * loads, shows, lists and claims, printing what each call returned and what the stand-in received.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    /**
     * A plain activity, created and resumed, that serves as the host showAd and claimRewards start
     * their screens from.
     */
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun run() {
        TestSupport.addVideoDecoder()
        TestSupport.startServer()
        println("ad server (stand-in): ${ServerConfig.baseUrl}")
        try {
            onIo { Tormera.initialize(app, TestSupport.API_KEY) }
            println("initialize: done")
            TestSupport.network(connected = true)
            // Waits until the downloaded video is as long as the served file, so playback never
            // starts on a partial download.
            waitFor("the videos") { File(app.filesDir, "tormera_assets/ad-1/video.mp4").length() == File("stubs/adserver/data/video.mp4").length() }

            val ad = onIo { Tormera.createAd() }
            println("createAd: ${ad.objectId}")
            val shown = mutableListOf<String>()
            onIo {
                Tormera.showAd(host, ad, object : ShowListener {
                    override fun onShowPlaybackEvent(event: PlaybackEvent) { shown += "playback $event" }
                    override fun onUserClaimedReward(reward: TormeraReward) { shown += "reward ${reward.id}" }
                    override fun onShowCompleted(reward: TormeraReward) { shown += "completed ${reward.id}" }
                })
            }
            // Robolectric only records started activities, so the intent showAd fired is taken
            // from the application shadow and built into a live AdActivity.
            val adScreen = Robolectric.buildActivity(AdActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            // Allows up to 60 s for playback to reach the point where onUserClaimedReward is
            // called.
            waitFor("the end of the video", 60) { shown.any { it.startsWith("reward") } }
            repeat(60) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) } // the close button fills for 5 s
            // The close control is the clickable node that has no text.
            tap(adScreen, null)
            waitFor("the ad screen to close") { adScreen.isFinishing }
            println("showAd: ${shown.joinToString()}")
            println("getRewards: ${Tormera.getRewards()}")

            val claimed = mutableListOf<String>()
            onIo {
                Tormera.claimRewards(host, object : ClaimRewardsListener {
                    override fun onRewardScreenShown() { claimed += "screen shown" }
                    override fun onStoreClick() { claimed += "store click" }
                    override fun onUserClaimedReward(reward: TormeraReward) { claimed += "claimed ${reward.id}" }
                    override fun onRewardScreenClosed() { claimed += "screen closed" }
                })
            }
            val claimScreen = Robolectric.buildActivity(ClaimRewardActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            waitFor("the claim screen") { claimed.isNotEmpty() }
            tap(claimScreen, "Claim reward")
            waitFor("the claim screen to close") { claimScreen.isFinishing }
            println("claimRewards: ${claimed.joinToString()}")
            println("getRewards: ${Tormera.getRewards()}")

            val session = TestSupport.session()
            // Both event stores being empty means every queued analytics and tracker event was
            // sent and removed. runBlocking is needed because the loads suspend.
            waitFor("the uploads") { runBlocking { session.getAnalyticEventStore().loadEvents().isEmpty() && session.getTrackerEventStore().getEvents().isEmpty() } }
            println("the stand-in received:")
            TestSupport.server.recorded().forEach { println("  ${it.method()} ${it.path()} ${it.body().take(160)}") }
        } finally {
            // Stops the server even when a wait times out or a call throws.
            TestSupport.stop()
        }
    }
}
