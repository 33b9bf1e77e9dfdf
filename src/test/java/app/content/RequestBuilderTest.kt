/*
 * Checks that RequestBuilder merges query parameters and that a 404 read through OkHttpFetcher
 * throws its status while the connection goes back to the pool.
 */
package app.content

import adserver.AdServer
import app.error.RequestException.HttpStatusException
import app.payload.LogTagHolder
import app.state.NetworkMonitor
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RequestBuilderTest {
    @Test
    fun givenParametersReplaceTheUrlsOwnAndFollowTheRest() {
        val request = RequestBuilder("http://127.0.0.1/api?a=1&b=2", mapOf("a" to "9", "c" to "x y")).build()
        // a=1 is dropped and a=9 appended after the remaining b=2; c is added, and its space is
        // encoded as %20.
        assertEquals("http://127.0.0.1/api?b=2&a=9&c=x%20y", request.url.toString())
    }

    @Test
    fun aRefusedRequestThrowsItsStatusAndReleasesTheConnection() {
        val server = AdServer.start(0, File("stubs/adserver/data"))
        val client = OkHttpClient()
        val logger = LogTagHolder("RequestBuilderTest")
        val fetcher = OkHttpFetcher(NetworkMonitor(RuntimeEnvironment.getApplication(), logger, Dispatchers.IO), logger, client)
        val error = assertThrows(HttpStatusException::class.java) {
            // The stub server has no such asset, so it answers 404.
            runBlocking { fetcher.readString(RequestBuilder(server.baseUrl() + "/assets/missing.png").build()) }
        }
        assertEquals(404, error.code)
        // One idle connection means the 404 response was closed and its connection returned to the
        // pool.
        assertEquals(1, client.connectionPool.idleConnectionCount())
        server.stop()
    }
}
