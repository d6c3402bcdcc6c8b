package com.onedrive.sdk.serializer;

/**
 * Stand-in for the OneDrive SDK's (com.onedrive.sdk) JSON serializer.
 */
public interface ISerializer {
    <T> T deserializeObject(String json, Class<T> type);
}
