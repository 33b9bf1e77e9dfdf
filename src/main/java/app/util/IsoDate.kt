/*
 * Formats a Date as the UTC ISO-8601 string that events use.
 */
package app.util

import app.payload.DateUtils
import java.util.Date

fun Date.toIsoDate(): String = DateUtils.format(this)
