/*
 * Exception for a failed reward claim. It carries a Type whose constants each hold a string
 * resource id, and description turns that id into text through the given Context.
 */
package io.tormera.sdk

import android.content.Context

class ClaimRewardError(val type: Type) : Exception() {
      enum class Type(private val descriptionId: Int) {
            NOT_INITIALIZED(R.string.claim_rewards_error_not_initialized),
            NO_UNCLAIMED_REWARDS(R.string.claim_rewards_error_no_unclaimed_rewards),
            NO_CONNECTION(R.string.claim_rewards_error_no_connection),
            AD_SHOWING(R.string.claim_rewards_error_ad_showing),
            INTERNAL_ERROR(R.string.claim_rewards_error_internal_error);

            fun description(context: Context): String = context.getString(descriptionId)
      }
}
