/*
 * The sdk_config JSON object, which holds only the optional event rate limit.
 */
package app.config

import com.google.gson.annotations.SerializedName

class SdkConfig(
    @SerializedName("rate_limit") val rateLimit: RateLimit? = null
)
