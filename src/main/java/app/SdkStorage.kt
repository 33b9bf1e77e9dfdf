package app

import android.content.Context
import app.config.StoredConfig
import app.core.Identifiable
import app.storage.PickState
import app.storage.QueryCounts
import com.google.gson.Gson

/**
 * The SDK's one Sdk: each value is kept as Gson JSON in SharedPreferences, so the config, the pick
 * rotation, the attempt counters and the cookie id survive a restart.
 */
class SdkStorage(context: Context) : Sdk {
    private val preferences = context.getSharedPreferences("tormera_sdk", Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * A missing key gives null. A stored string is parsed back into type.
     */
    private fun <T> read(key: String, type: Class<T>): T? =
        preferences.getString(key, null)?.let { gson.fromJson(it, type) }

    /**
     * apply() writes in the background, so this returns before the value reaches disk.
     */
    private fun write(key: String, value: Any) =
        preferences.edit().putString(key, gson.toJson(value)).apply()

    override fun config() = read("config", StoredConfig::class.java)
    override fun saveConfig(config: StoredConfig) = write("config", config)

    /**
     * With nothing stored, this returns a fresh empty PickState instead of null.
     */
    override fun loadPickState() = read("pick_state", PickState::class.java) ?: PickState()
    override fun savePickState(state: PickState) = write("pick_state", state)

    override fun load() = read("query_counts", QueryCounts::class.java)
    override fun save(counts: QueryCounts) = write("query_counts", counts)

    // Each Identifiable is kept under its class name, e.g. the one CookieId.
    override fun <T : Identifiable> find(type: Class<T>) = read(type.name, type)
    /**
     * The key is the runtime class name, so find with that same class reads the value back.
     */
    override fun save(item: Identifiable) = write(item.javaClass.name, item)
}
