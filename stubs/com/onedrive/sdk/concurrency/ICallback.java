package com.onedrive.sdk.concurrency;

import com.onedrive.sdk.core.ClientException;

/**
 * Stand-in for the OneDrive SDK's (com.onedrive.sdk) callback of an asynchronous call; it is
 * called on the UI thread.
 */
public interface ICallback<Result> {
    void success(Result result);

    void failure(ClientException ex);
}
