package com.onedrive.sdk.http;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.options.Option;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Stand-in for the OneDrive SDK's BaseRequest (com.onedrive.sdk is not served): a request sent
 * through its client's HTTP provider, whose answer is read as the response class. The options are
 * not applied: the stand-in's Option carries nothing.
 */
public abstract class BaseRequest implements IHttpRequest {
    private final String requestUrl;
    private final IOneDriveClient client;
    private final Class<?> responseClass;
    private HttpMethod method;

    public BaseRequest(String requestUrl, IOneDriveClient client, List<Option> options, Class<?> responseClass) {
        this.requestUrl = requestUrl;
        this.client = client;
        this.responseClass = responseClass;
    }

    @Override
    public URL getRequestUrl() {
        try {
            return new URL(requestUrl);
        } catch (MalformedURLException e) {
            throw new ClientException("invalidRequest: " + requestUrl, e);
        }
    }

    @Override
    public HttpMethod getHttpMethod() {
        return method;
    }

    public void setHttpMethod(HttpMethod method) {
        this.method = method;
    }

    public IOneDriveClient getClient() {
        return client;
    }

    /** Sends the request; the callback hears the answer on the main thread. */
    @SuppressWarnings("unchecked")
    protected <T1, T2> void send(HttpMethod method, ICallback<T1> callback, T2 serializedObject) {
        this.method = method;
        client.getHttpProvider().send(this, callback, (Class<T1>) responseClass, serializedObject);
    }

    /** Sends the request and returns the answer. */
    @SuppressWarnings("unchecked")
    protected <T1, T2> T1 send(HttpMethod method, T2 serializedObject) {
        this.method = method;
        return client.getHttpProvider().send(this, (Class<T1>) responseClass, serializedObject);
    }
}
