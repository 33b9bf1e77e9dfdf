/*
 * Exception for an ad that could not be shown. It is tagged with a Type whose constants each store
 * a string resource id.
 */
package io.tormera.sdk

import android.content.Context

class ShowError(val type: Type) : Exception() {
      enum class Type(private val descriptionId: Int) {
            NOT_INITIALIZED(R.string.show_error_not_initialized),
            NO_AD_AVAILABLE(R.string.show_error_no_ad_available),
            AD_ALREADY_SHOWN(R.string.show_error_ad_already_shown),
            ERROR_WHILE_SHOWING(R.string.show_error_error_while_showing),
            ALREADY_SHOWING(R.string.show_error_already_showing),
            TIMEOUT(R.string.show_error_timeout),
            CLAIM_REWARDS_SCREEN_SHOWING(R.string.show_error_claim_reward_screen_showing),
            INTERNAL_ERROR(R.string.show_error_internal_error);

            /**
             * Only the resource id is stored, so a Context is needed to produce the text, and the
             * text matches that Context's resources.
             */
            fun description(context: Context): String = context.getString(descriptionId)
      }
}
