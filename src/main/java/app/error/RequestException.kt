/*
 * Request failures: no connectivity, an HTTP status carrying its code, or bad input data, each
 * with a message.
 */
package app.error

import network.NetworkException

open class RequestException(message: String) : NetworkException(message) {
    class ConnectivityException(message: String) : RequestException(message)
    class HttpStatusException(val code: Int) : RequestException("HTTP status $code")
    class InputDataException(code: ErrorCode, message: String) : RequestException("$code $message")
}
