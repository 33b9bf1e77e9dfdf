package io.tormera.sdk.internal.storage.database

import androidx.room.TypeConverter
import app.util.Ad2
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import serialization.RewardTypeAdapter

/**
 * Stores an ad as its JSON text. The adapter covers every AdContent subtype, so a failure's
 * Throwable is never read by reflection.
 */
class AdConverter {
    private val gson: Gson = GsonBuilder()
        .registerTypeHierarchyAdapter(Ad2.AdContent::class.java, RewardTypeAdapter())
        .create()

    @TypeConverter
    fun fromAd(ad: Ad2): String = gson.toJson(ad)

    @TypeConverter
    fun toAd(json: String): Ad2 = gson.fromJson(json, Ad2::class.java)
}
