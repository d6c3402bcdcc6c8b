/*
 * Keeps the URL, client and options it is given and hands them back unchanged.
 */
package com.onedrive.sdk.http;

import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.options.Option;

import java.util.List;

/**
 * Stand-in for the OneDrive SDK's (com.onedrive.sdk) builder of a request to a URL.
 */
public class BaseRequestBuilder {
    private final String requestUrl;
    private final IOneDriveClient client;
    private final List<Option> options;

    public BaseRequestBuilder(String requestUrl, IOneDriveClient client, List<Option> options) {
        this.requestUrl = requestUrl;
        this.client = client;
        this.options = options;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public IOneDriveClient getClient() {
        return client;
    }

    public List<Option> getOptions() {
        return options;
    }
}
