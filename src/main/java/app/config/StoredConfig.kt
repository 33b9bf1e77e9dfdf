package app.config

import com.google.gson.annotations.SerializedName

/**
 * The config the ad server sends and the SDK storage keeps; the serialized names are the JSON
 * field names.
 */
class StoredConfig(
    @SerializedName("app_config") val appConfig: AppConfig? = null
)
