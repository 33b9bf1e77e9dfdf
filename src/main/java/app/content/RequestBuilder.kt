/*
 * Turns a URL string, query parameters, headers and an optional body into an HttpRequest. build()
 * merges the parameters into the URL's query. It picks GET when there is no body, and otherwise
 * POST with the body serialised to JSON by Gson. URI parsing problems surface as
 * MalformedURLException.
 */
package app.content

import android.net.Uri
import com.google.gson.Gson
import java.net.MalformedURLException
import java.net.URL

class RequestBuilder(
        val url: String,
        val parameters: Map<String, String>,
        val headers: Map<String, String>,
        val body: Any?
) {

      /**
       * No body is passed here, so requests made through this constructor always become GET.
       */
      constructor(
              url: String,
              parameters: Map<String, String> = mapOf(),
              headers: Map<String, String> = mapOf()
      ) : this(url, parameters, headers, null)

      @Throws(MalformedURLException::class)
      fun build(): HttpRequest {
            try {
                  val urlWithParams = if (parameters.isNotEmpty()) buildUrl() else url
                  val fullUrl = URL(urlWithParams)

                  return if (body == null) {
                        HttpRequest.GetRequest(fullUrl, headers)
                  } else {
                        val bodyJson = Gson().toJson(body)
                        HttpRequest.PostRequest(fullUrl, headers, bodyJson)
                  }
            } catch (e: UnsupportedOperationException) {
                  throw MalformedURLException("Unsupported: " + e.message)
            }
      }

      @Throws(UnsupportedOperationException::class)
      fun buildUrl(): String {
            val uri = Uri.parse(url)
            val builder = uri.buildUpon()
            builder.clearQuery()
            // Existing query keys survive only when parameters does not override them, and each
            // keeps only its first value. For example, ".../a?p=1&q=2" with parameters q=9 becomes
            // ".../a?p=1&q=9".
            val existingParams = uri.queryParameterNames?.filter { !parameters.containsKey(it) }
                    ?.associateWith { key -> uri.getQueryParameter(key) } ?: emptyMap()
            val allParams = existingParams + parameters
            allParams.forEach { builder.appendQueryParameter(it.key, it.value) }
            return builder.build().toString()
      }
}
