package app.payload

import android.util.Log

/**
 * Writes to android.util.Log under logTag. Only logTag is abstract; every call form has a body.
 */
interface Logger {
    val logTag: String

    fun v(message: String) { Log.v(logTag, message) }
    fun d(message: String) { Log.d(logTag, message) }
    fun i(message: String) { Log.i(logTag, message) }
    fun w(message: String) { Log.w(logTag, message) }
    fun e(message: String) { Log.e(logTag, message) }

    fun d(clazz: Class<*>, message: String) = d("${clazz.simpleName}: $message")
    /**
     * The lambda is evaluated on every call, whether or not debug output is shown.
     */
    fun d(message: () -> String) = d(message())
    fun verbose(message: () -> String) = v(message())
    fun debug(message: () -> String) = d(message())
    fun log(message: String) = d(message)
    fun log(message: () -> String) = d(message())

    /**
     * The no-message forms log where they were called from, e.g.
     * "app.sync.PostbackSender.track(PostbackSender.kt:23)".
     */
    fun log() = d(caller())
    fun tag(clazz: Class<*>) = d(clazz, caller())

    /**
     * Skips the frames in app.payload, so the first frame left is the one that called log() or
     * tag(). Throws NoSuchElementException if every frame is in that package.
     */
    private fun caller() =
        Throwable().stackTrace.first { !it.className.startsWith("app.payload.") }.toString()
}

fun String.log(logger: Logger) = logger.d(this)
