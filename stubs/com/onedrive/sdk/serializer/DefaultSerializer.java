package com.onedrive.sdk.serializer;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Stand-in for the OneDrive SDK's DefaultSerializer (com.onedrive.sdk is not served): reads objects
 * with Gson and hands JSON-backed ones their JSON.
 */
public class DefaultSerializer implements ISerializer {
    private final Gson gson = new Gson();

    @Override
    public <T> T deserializeObject(String inputString, Class<T> clazz) {
        T object = gson.fromJson(inputString, clazz);
        if (object instanceof IJsonBackedObject) {
            ((IJsonBackedObject) object).setRawObject(this, gson.fromJson(inputString, JsonObject.class));
        }
        return object;
    }
}
