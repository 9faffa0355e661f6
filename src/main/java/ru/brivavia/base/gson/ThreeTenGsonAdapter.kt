/*
 * Both adapters are registered on the same builder for one type, so an OffsetDateTime is written
 * by formatting it with its offset and read back by parsing that same pattern.
 */
package ru.brivavia.base.gson

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * Gson adapters for ThreeTen types, written and read as ISO-8601 strings.
 */
object ThreeTenGsonAdapter {

    /**
     * Returns the builder it was given, so the call fits inside a GsonBuilder chain.
     */
    fun registerOffsetDateTime(builder: GsonBuilder): GsonBuilder = builder
        .registerTypeAdapter(OffsetDateTime::class.java, JsonSerializer<OffsetDateTime> { src, _, _ ->
            JsonPrimitive(DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(src))
        })
        .registerTypeAdapter(OffsetDateTime::class.java, JsonDeserializer { json, _, _ ->
            OffsetDateTime.parse(json.asString, DateTimeFormatter.ISO_OFFSET_DATE_TIME)
        })
}
