package app.storage

import app.config.StoredConfig

/**
 * The SDK's persisted settings: the fetched config and the ad pick rotation.
 */
interface EventStorage {
    fun config(): StoredConfig?
    fun saveConfig(config: StoredConfig)
    /**
     * Never null. With none saved, this gives an empty rotation.
     */
    fun loadPickState(): PickState
    fun savePickState(state: PickState)
}
