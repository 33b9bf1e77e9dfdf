/*
 * Gson uses this for every AdContent subtype when it is registered as a type hierarchy adapter, as
 * AdConverter does; on reading, the kind is chosen by which key is present.
 */
package serialization

import app.util.Ad2
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Writes and reads the sealed Ad2.AdContent as {"url": ...}, {"error": ...} or {} (empty).
 */
class RewardTypeAdapter : JsonSerializer<Ad2.AdContent>, JsonDeserializer<Ad2.AdContent> {
    override fun serialize(src: Ad2.AdContent, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonObject().apply {
            when (src) {
                is Ad2.AdContent.AdContentUrl -> addProperty("url", src.url)
                is Ad2.AdContent.AdContentFailure -> addProperty("error", src.error.message.toString())
                Ad2.AdContent.AdContentEmpty -> {}
            }
        }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Ad2.AdContent {
        val obj = json.asJsonObject
        return when {
            // url is checked first, so an object that has both keys is read as a url.
            obj.has("url") -> Ad2.AdContent.AdContentUrl(obj.get("url").asString)
            // Only the message is stored. The rebuilt error is a new plain Exception, so its class
            // and stack trace are lost, and a null message comes back as the text "null".
            obj.has("error") -> Ad2.AdContent.AdContentFailure(Exception(obj.get("error").asString))
            else -> Ad2.AdContent.AdContentEmpty
        }
    }
}
