package com.onedrive.sdk.http;

import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.options.Option;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the OneDrive SDK's BaseRequestBuilder (com.onedrive.sdk is not served): the URL,
 * client and options that requests are built from.
 */
public class BaseRequestBuilder {
    private final String requestUrl;
    private final IOneDriveClient client;
    private final List<Option> options = new ArrayList<>();

    public BaseRequestBuilder(String requestUrl, IOneDriveClient client, List<Option> options) {
        this.requestUrl = requestUrl;
        this.client = client;
        if (options != null) {
            this.options.addAll(options);
        }
    }

    public IOneDriveClient getClient() {
        return client;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    /** The request URL with one more path segment. */
    public String getRequestUrlWithAdditionalSegment(String urlSegment) {
        return requestUrl + "/" + urlSegment;
    }

    public List<Option> getOptions() {
        return options;
    }
}
