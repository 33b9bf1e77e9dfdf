/*
 * Fetches the manifest from the ad server. The URL is built from ServerConfig.baseUrl, and the
 * Reader sends JSON headers with the API key and returns the body as a string. Gson then parses
 * that string into the stored config and the list of ads. HTTP status errors other than 401 and
 * 403 are rethrown unchanged, and other Reader failures propagate.
 */
package app.network

import app.config.StoredConfig
import app.content.Reader
import app.content.RequestBuilder
import app.error.RequestException.HttpStatusException
import app.payload.Logger
import app.session.Session
import app.util.Ad2
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import io.tormera.sdk.InitError

/**
 * Fetches the manifest, the config and the ads, from the ad server with the same headers as the
 * analytics upload. A rejected API key becomes InitError(INVALID_API_KEY).
 */
class ApiClient(private val apiKey: String, repository: Session, private val httpClient: Reader, private val logger: Logger) {

    @Throws(InitError::class)
    suspend fun fetchManifest(): Manifest {
        // baseUrl is read on each call, so a host that changes it before this call gets its own
        // server.
        val url = ServerConfig.baseUrl + "manifest"
        val headers = mapOf(
            "Content-Type" to "application/json",
            "Accept" to "application/json",
            "apiKey" to apiKey
        )
        logger.d("request - url = $url")
        val json = try {
            // The query parameters stay empty, so the API key travels only in the apiKey header.
            httpClient.readString(RequestBuilder(url, emptyMap(), headers).build())
        } catch (e: HttpStatusException) {
            if (e.code == 401 || e.code == 403) throw InitError(InitError.Type.INVALID_API_KEY)
            throw e
        }
        // The JSON must have a config object and an ads array, which match the Manifest field
        // names.
        return Gson().fromJson(json, Manifest::class.java)
    }

    class Manifest(
        @SerializedName("config") val config: StoredConfig,
        @SerializedName("ads") val ads: List<Ad2>
    )
}
