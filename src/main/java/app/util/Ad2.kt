package app.util

import com.google.gson.annotations.SerializedName

/**
 * A stored ad as the ad server sends it. The asset is filled in locally once the ad's video is
 * downloaded; the server does not send it.
 */
data class Ad2(
    @SerializedName("id") val id: String,
    @SerializedName("app") val app: App,
    @SerializedName("stats") val stats: Stats,
    @SerializedName("type") val type: AdType?,
    @SerializedName("format") val format: Int,
    @SerializedName("campaign_id") val campaignId: String?,
    @SerializedName("source") val source: Source,
    @SerializedName("asset") val asset: AdContent?,
    @SerializedName("is_outdated") val isOutdated: Boolean,
    @SerializedName("trackers") val trackers: Trackers,
    @SerializedName("creative") val creative: Creative,
) {
    /**
     * Gson fills fields without calling the constructor, so a field missing from the JSON arrives
     * as null even in a non-null property.
     */
    data class App(@SerializedName("app_id") val appId: String)

    data class Stats(@SerializedName("score") val score: Double)

    data class Source(@SerializedName("url") val url: String)

    /**
     * The tracker URLs to call for each AdEventType.
     */
    data class Trackers(
        @SerializedName("start") val start: List<String>,
        @SerializedName("percent_0_skippable") val percent0Skippable: List<String>,
        @SerializedName("percent_25") val percent25: List<String>,
        @SerializedName("percent_50") val percent50: List<String>,
        @SerializedName("percent_75") val percent75: List<String>,
        @SerializedName("complete") val complete: List<String>,
        @SerializedName("percent_100") val percent100: List<String>,
        @SerializedName("incentive") val incentive: List<String>,
        @SerializedName("pre_load") val preLoad: List<String>,
        @SerializedName("back_fill") val backFill: List<String>,
        @SerializedName("reward_click") val rewardClick: List<String>,
        @SerializedName("reward_impression") val rewardImpression: List<String>,
    )

    /**
     * The promoted app's name and icon URL.
     */
    data class Creative(@SerializedName("dimensions") val dimensions: Dimensions)

    data class Dimensions(
        @SerializedName("name") val name: String,
        @SerializedName("image_url") val imageUrl: String,
    )

    /**
     * The local asset: its path relative to the asset root, the download failure, or nothing.
     */
    sealed class AdContent {
        /**
         * Holds a path relative to the asset root, not a full address.
         */
        data class AdContentUrl(val url: String) : AdContent()
        /**
         * Only the message survives a round trip through RewardTypeAdapter; the exception type and
         * stack trace are lost.
         */
        data class AdContentFailure(val error: Throwable) : AdContent()
        /**
         * Written as {}, and any object without url or error reads back as this. A null asset is
         * different: Gson leaves it out and reads it back as null.
         */
        object AdContentEmpty : AdContent()
    }
}
