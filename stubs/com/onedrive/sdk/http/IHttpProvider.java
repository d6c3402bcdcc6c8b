package com.onedrive.sdk.http;

import com.onedrive.sdk.concurrency.ICallback;

/**
 * Stand-in for the OneDrive SDK's IHttpProvider (com.onedrive.sdk is not served): answers requests,
 * at once or through a callback on the main thread. Failures are ClientExceptions.
 */
public interface IHttpProvider {
    <Result, BodyType> void send(IHttpRequest request, ICallback<Result> callback, Class<Result> resultClass,
            BodyType serializable);

    <Result, BodyType> Result send(IHttpRequest request, Class<Result> resultClass, BodyType serializable);
}
