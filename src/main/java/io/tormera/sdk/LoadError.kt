/*
 * Exception for a failed ad load. Its Type holds a string resource id, which description resolves
 * through a Context.
 */
package io.tormera.sdk

import android.content.Context

class LoadError(val type: Type) : Exception() {

      enum class Type(private val descriptionId: Int) {
            INTERNAL_ERROR(R.string.load_error_internal_error),
            NOT_INITIALIZED(R.string.load_error_not_initialized),
            NO_AVAILABLE_AD(R.string.load_error_no_ad_available),
            LOAD_FAIL(R.string.load_error_failure_to_load);

            fun description(context: Context): String = context.getString(descriptionId)
      }
}
