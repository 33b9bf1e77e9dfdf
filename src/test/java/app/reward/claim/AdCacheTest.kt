/*
 * Checks that AdCache lets validate pass only for an object id that was saved, and only once. An
 * unknown id fails with NO_AD_AVAILABLE, while a saved id passes the first time and fails with
 * AD_ALREADY_SHOWN the second.
 */
package app.reward.claim

import app.payload.LogTagHolder
import app.util.Ad
import app.util.Ad2
import app.util.LoadableAd
import io.tormera.sdk.ShowError
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import player.ExoPlayerControl

@RunWith(RobolectricTestRunner::class)
class AdCacheTest {
    @Test
    fun eachCreatedObjectIdIsShownOnce() {
        val logger = LogTagHolder("AdCacheTest")
        val cache = AdCache(logger)
        val none = emptyList<String>()
        val stored = Ad2("ad-1", Ad2.App("com.example.game"), Ad2.Stats(1.0), null, 1, null, Ad2.Source("video.mp4"), null, false,
            Ad2.Trackers(none, none, none, none, none, none, none, none, none, none, none, none), Ad2.Creative(Ad2.Dimensions("", "")))
        fun errorOf(objectId: String) =
            (runCatching { cache.validate(Ad(objectId, stored, ExoPlayerControl("video.mp4", logger))) }.exceptionOrNull() as ShowError?)?.type
        assertEquals(ShowError.Type.NO_AD_AVAILABLE, errorOf("unknown"))
        cache.save(LoadableAd("object-1"))
        // This first successful validate uses up the saved id.
        assertEquals(null, errorOf("object-1"))
        assertEquals(ShowError.Type.AD_ALREADY_SHOWN, errorOf("object-1"))
    }
}
