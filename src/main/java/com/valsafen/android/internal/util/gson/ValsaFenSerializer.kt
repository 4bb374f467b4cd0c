package com.valsafen.android.internal.util.gson

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.valsafen.android.api.source.metadata.ChromecastMetadataDescription
import com.valsafen.android.api.source.metadata.MetadataDescription

internal object ValsaFenSerializer {

    private val gson = Gson()

    // Metadata is written with the fields of its own class; metadata with a receiver media type reads back as
    // Chromecast metadata.
    private val reader = GsonBuilder().registerTypeAdapter(MetadataDescription::class.java, JsonDeserializer { json, _, _ ->
        gson.fromJson(json, if (json.asJsonObject.has("type")) ChromecastMetadataDescription::class.java else MetadataDescription::class.java)
    }).create()

    fun toJson(value: Any): String = gson.toJson(value)

    fun <T> fromJson(json: String, type: Class<T>): T = reader.fromJson(json, type)
}
