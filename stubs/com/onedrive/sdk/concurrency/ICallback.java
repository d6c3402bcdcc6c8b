package com.onedrive.sdk.concurrency;

import com.onedrive.sdk.core.ClientException;

/**
 * Stand-in for the OneDrive SDK's ICallback (com.onedrive.sdk is not served): the outcome of an
 * asynchronous call, heard on the main thread.
 */
public interface ICallback<Result> {
    void success(Result result);

    void failure(ClientException ex);
}
