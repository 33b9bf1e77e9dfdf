package app.util

/**
 * The lowercased constant names are stored in event rows, so renaming a constant changes what is
 * stored.
 */
enum class AdEventType {
    START,
    PERCENT_0_SKIPPABLE,
    PERCENT_25,
    PERCENT_50,
    PERCENT_75,
    COMPLETE,
    PERCENT_100,
    INCENTIVE,
    PRE_LOAD,
    BACK_FILL,
    REWARD_CLICK,
    REWARD_IMPRESSION;

    /**
     * The name stored with each event row and sent as its tracker type.
     */
    fun value(): String = name.lowercase()
}
