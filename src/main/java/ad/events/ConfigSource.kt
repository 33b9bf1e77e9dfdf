/*
 * Gives access to the earned-reward store through its Settings interface.
 */
package ad.events

interface ConfigSource {
    fun getRewardStore(): Settings
}
