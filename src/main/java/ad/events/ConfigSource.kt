package ad.events

interface ConfigSource {
    fun getConfig(): Settings
}
