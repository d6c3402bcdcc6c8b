package com.onedrive.sdk.serializer;

/**
 * Stand-in for the OneDrive SDK's ISerializer (com.onedrive.sdk is not served): turns a response's
 * JSON into its object.
 */
public interface ISerializer {
    <T> T deserializeObject(String inputString, Class<T> clazz);
}
