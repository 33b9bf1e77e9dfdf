package app.payload

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The one ISO-8601 timestamp format of stored and sent events, in UTC.
 */
object DateUtils {
    // SimpleDateFormat is not thread-safe, so each call makes its own.
    private fun isoFormat() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }

    fun format(date: Date): String = isoFormat().format(date)

    /**
     * Throws ParseException for text not in this format.
     */
    fun parse(text: String): Date = isoFormat().parse(text)!!
}
