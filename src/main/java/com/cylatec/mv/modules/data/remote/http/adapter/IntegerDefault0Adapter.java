/*
 * A Gson deserializer for Integer that does not fail: bad input yields 0 instead of an exception.
 */
package com.cylatec.mv.modules.data.remote.http.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads a missing, null, empty or unparsable number as 0.
 */
public class IntegerDefault0Adapter implements JsonDeserializer<Integer> {
    @Override
    public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        try {
            // The text is trimmed first, so "" and " " both give 0, while "12" gives 12.
            if (json == null || json.isJsonNull() || json.getAsString().trim().isEmpty()) {
                return 0;
            }
            return json.getAsInt();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
