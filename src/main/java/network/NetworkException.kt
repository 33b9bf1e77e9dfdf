package network

import java.io.IOException

/**
 * A failed network read. It is an IOException because it is thrown inside OkHttp interceptors.
 */
open class NetworkException(message: String) : IOException(message)
