/*
 * Runs HttpRequest values through an OkHttp client and returns the response as text or as a
 * stream. Both public reads go through createRequest, which builds the OkHttp request and executes
 * it synchronously. It turns non-2xx statuses, a missing body and I/O failures into
 * RequestException subtypes, so callers deal with a single exception family.
 */
package app.content

import app.error.ErrorCode
import app.error.RequestException
import app.error.RequestException.ConnectivityException
import app.error.RequestException.HttpStatusException
import app.error.RequestException.InputDataException
import app.payload.Logger
import app.state.NetworkMonitor
import java.io.IOException
import java.io.InputStream
import java.io.InterruptedIOException
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody

class OkHttpFetcher(
        networkMonitor: NetworkMonitor,
        private val logger: Logger,
        private val httpClient: OkHttpClient
) : Reader {

      @Throws(RequestException::class)
      override suspend fun readString(request: HttpRequest): String {
            logger.d("makeRequest - url = ${request.url}")
            val response = createRequest(request)
            // string() reads the whole body into memory and closes it.
            return response.string()
      }

      @Throws(RequestException::class)
      override suspend fun openStream(request: HttpRequest): InputStream {
            logger.d("makeFileRequest - url = ${request.url}")
            val response = createRequest(request)
            // The stream is left open, so the caller owns it and must close it to release the
            // connection.
            return response.byteStream()
      }

      /**
       * Returns the open body of a successful response. Whoever receives it is responsible for
       * closing it.
       */
      @Throws(RequestException::class)
      suspend fun createRequest(request: HttpRequest): ResponseBody {
            logger.d("createRequest - headers = ${request.headers}")
            val builder = Request.Builder()
                    .headers(request.headers.toHeaders())
                    .url(request.url)
            // GET is the builder's default, so only POST needs a method set. Its body is sent as
            // UTF-8 JSON.
            if (request is HttpRequest.PostRequest) {
                  logger.d("createRequest - body = ${request.bodyJson}")
                  builder.post(request.bodyJson.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
            }
            val httpRequest = builder.build()

            try {
                  // execute() blocks the calling thread even though this function is suspend.
                  val response: Response = httpClient.newCall(httpRequest).execute()
                  // Any status outside 200–299 becomes an HttpStatusException carrying the code,
                  // and the body is closed unread.
                  if (!response.isSuccessful) {
                        logger.d("execute - not successful, statusCode = ${response.code}")
                        response.close()
                        throw HttpStatusException(response.code)
                  }
                  // A successful response without a body is reported as an input-data error rather
                  // than returned as null.
                  return response.body ?: throw InputDataException(ErrorCode.INPUT_DATA_NULL_OR_ZERO_LENGTH, "")
            } catch (e: RequestException) {
                  throw e
            } catch (e: InterruptedIOException) {
                  throw ConnectivityException("Connection timed out: ${e.message}")
            } catch (e: IOException) {
                  throw ConnectivityException("IOException: ${e.message}")
            }
      }
}
