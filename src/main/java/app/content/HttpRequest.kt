/*
 * Describes an outgoing HTTP call as a URL plus headers; only the POST variant also carries a JSON
 * body string.
 */
package app.content

import java.net.URL

sealed class HttpRequest(
    val url: URL,
    val headers: Map<String, String>
) {
    class GetRequest(
        url: URL,
        headers: Map<String, String>
    ) : HttpRequest(url, headers)

    class PostRequest(
        url: URL,
        headers: Map<String, String>,
        val bodyJson: String
    ) : HttpRequest(url, headers)
}
