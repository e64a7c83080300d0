/*
 * Lets Gson read a boolean that the server sends as a JSON boolean, a string or a number, and
 * writes it back as a plain JSON boolean or null.
 */
package com.teltenix.joiselfcare.model.rest

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import java.io.IOException

class BooleanAdapter : TypeAdapter<Boolean?>() {
    @Throws(IOException::class)
    override fun read(reader: JsonReader): Boolean? {
        val peek = reader.peek()
        when (peek) {
            JsonToken.BOOLEAN -> return reader.nextBoolean()
            JsonToken.NULL -> {
                reader.nextNull()
                return null
            }
            // Only the string "1" counts as true; "true", "yes" and "0" all give false.
            JsonToken.STRING -> return reader.nextString().equals("1", ignoreCase = true)
            // A whole number gives true unless it is 0, so -1 and 2 are true; a value such as 1.5
            // makes nextInt throw.
            JsonToken.NUMBER -> return reader.nextInt() != 0
            else -> throw IllegalStateException("Expected BOOLEAN or NUMBER but was $peek")
        }
    }

    @Throws(IOException::class)
    override fun write(out: JsonWriter?, value: Boolean?) {
        if (value == null) {
            out?.nullValue()
        } else {
            out?.value(value)
        }
    }
}
