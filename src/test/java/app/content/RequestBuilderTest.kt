package app.content

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RequestBuilderTest {
    @Test
    fun givenParametersReplaceTheUrlsOwnAndFollowTheRest() {
        val request = RequestBuilder("http://127.0.0.1/api?a=1&b=2", mapOf("a" to "9", "c" to "x y")).build()
        assertEquals("http://127.0.0.1/api?b=2&a=9&c=x%20y", request.url.toString())
    }
}
