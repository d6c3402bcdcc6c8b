package com.onedrive.sdk.serializer;

import com.google.gson.JsonObject;

/**
 * Stand-in for the OneDrive SDK's IJsonBackedObject (com.onedrive.sdk is not served): an object that
 * is also handed the JSON it was read from.
 */
public interface IJsonBackedObject {
    void setRawObject(ISerializer serializer, JsonObject json);
}
