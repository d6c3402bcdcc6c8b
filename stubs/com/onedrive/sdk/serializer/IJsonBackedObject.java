package com.onedrive.sdk.serializer;

import com.google.gson.JsonObject;

/**
 * Stand-in for the OneDrive SDK's (com.onedrive.sdk) object read from JSON; it is handed the raw
 * JSON after deserialization.
 */
public interface IJsonBackedObject {
    void setRawObject(ISerializer serializer, JsonObject json);
}
