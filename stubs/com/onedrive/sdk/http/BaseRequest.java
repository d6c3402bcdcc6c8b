package com.onedrive.sdk.http;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.LocalDrive;
import com.onedrive.sdk.options.Option;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Stand-in for the OneDrive SDK's (com.onedrive.sdk) request to a URL. No request leaves this
 * machine: the one resource answered is the signed-in account's Live profile (".../v5.0/me"),
 * which describes the folder that stands for the drive (see LocalDrive); any other URL fails.
 */
public class BaseRequest implements IHttpRequest {
    private final String requestUrl;
    private final IOneDriveClient client;
    private final List<Option> options;
    private final Class<?> responseClass;

    public BaseRequest(String requestUrl, IOneDriveClient client, List<Option> options, Class<?> responseClass) {
        this.requestUrl = requestUrl;
        this.client = client;
        this.options = options;
        this.responseClass = responseClass;
    }

    @Override
    public URL getRequestUrl() {
        try {
            return new URL(requestUrl);
        } catch (MalformedURLException e) {
            throw new ClientException("bad request URL " + requestUrl, e);
        }
    }

    /** Answers in the background and calls back on the UI thread with the response object. */
    protected <T1, T2> void send(final HttpMethod method, final ICallback<T1> callback, final T2 body) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    @SuppressWarnings("unchecked")
                    final T1 result = (T1) client.getSerializer().deserializeObject(answer(method), responseClass);
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(result);
                        }
                    });
                } catch (final ClientException e) {
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.failure(e);
                        }
                    });
                }
            }
        });
    }

    private String answer(HttpMethod method) {
        if (method == HttpMethod.GET && getRequestUrl().getPath().endsWith("/me")) {
            JsonObject profile = new JsonObject();
            profile.addProperty("id", LocalDrive.accountId());
            profile.addProperty("name", LocalDrive.accountName());
            return profile.toString();
        }
        throw new ClientException("not found: " + method + " " + requestUrl, null);
    }
}
