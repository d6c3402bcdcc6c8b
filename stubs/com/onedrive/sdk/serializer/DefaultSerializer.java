/*
 * Reads JSON with plain Gson and hands IJsonBackedObject results their raw JSON.
 */
package com.onedrive.sdk.serializer;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

/**
 * Stand-in for the OneDrive SDK's (com.onedrive.sdk) Gson serializer.
 */
public class DefaultSerializer implements ISerializer {
    private final Gson gson = new Gson();

    @Override
    public <T> T deserializeObject(String json, Class<T> type) {
        T object = gson.fromJson(json, type);
        if (object instanceof IJsonBackedObject) {
            ((IJsonBackedObject) object).setRawObject(this, JsonParser.parseString(json).getAsJsonObject());
        }
        return object;
    }
}
