/*
 * Checks AdPicker against stored ads under Robolectric: an ad with no url asset is never picked,
 * the rest are picked by score until all have been used, and the rotation goes on in a new picker.
 */
package ad.pick

import ads.AdResolver
import app.SdkStorage
import app.payload.LogTagHolder
import app.state.NetworkMonitor
import app.util.Ad2
import app.util.AdType
import io.tormera.sdk.TestSupport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdPickerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val logger = LogTagHolder("AdPickerTest")
    private val storage = SdkStorage(context)
    private val repository = TestSupport.memoryStores(storage, NetworkMonitor(context, logger, Dispatchers.IO), logger)

    /**
     * A new picker on every call, so the state each picker sees comes from the shared storage and
     * stores, not from the picker object.
     */
    private fun picker() = AdPicker(logger, storage, AdResolver(context.filesDir.path), repository)

    private fun ad(id: String, score: Double, asset: Ad2.AdContent): Ad2 {
        val none = emptyList<String>()
        return Ad2(id, Ad2.App(id), Ad2.Stats(score), AdType.VIDEO, 1, null, Ad2.Source(id), asset, false,
            Ad2.Trackers(none, none, none, none, none, none, none, none, none, none, none, none), Ad2.Creative(Ad2.Dimensions(id, id)))
    }

    @Test
    fun picksTheBestAdNotPickedSinceTheLastResetAndKeepsTheRotation() = runBlocking {
        // Top score, 1.0, but no url asset, so it must be skipped.
        val unplayable = ad("unplayable", 1.0, Ad2.AdContent.AdContentEmpty)
        repository.getAdDao().save(listOf(unplayable,
            ad("best", 0.9, Ad2.AdContent.AdContentUrl("best/video.mp4")), ad("second", 0.5, Ad2.AdContent.AdContentUrl("second/video.mp4"))))
        assertTrue(picker().hasAvailableAd())
        val running = picker()
        // best (0.9), then second (0.5); once both have been picked the rotation resets and best
        // comes again.
        assertEquals(listOf("best", "second", "best"), List(3) { running.pickAd()!!.ad.id })
        // A new picker picks second, so the rotation state has outlived the previous picker.
        assertEquals("second", picker().pickAd()!!.ad.id)

        repository.getAdDao().save(listOf(unplayable))
        // With only the unplayable ad stored, nothing is available and pickAd returns null.
        assertFalse(picker().hasAvailableAd())
        assertNull(picker().pickAd())
    }
}
