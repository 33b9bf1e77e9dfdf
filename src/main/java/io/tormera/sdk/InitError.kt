/*
 * Exception for a failed SDK initialisation, tagged with a Type that maps to a string resource.
 */
package io.tormera.sdk

import android.content.Context

class InitError(val type: Type) : Exception() {

      enum class Type(private val descriptionId: Int) {
            INVALID_API_KEY(R.string.init_error_invalid_api_key),
            INTERNAL_ERROR(R.string.init_error_internal_error);

            fun description(context: Context): String = context.resources.getString(descriptionId)
      }
}
