package com.onedrive.sdk.extensions;

import com.onedrive.sdk.http.BaseRequestBuilder;
import com.onedrive.sdk.options.Option;

import java.util.List;

/**
 * Stand-in for the OneDrive SDK's ItemStreamRequestBuilder (com.onedrive.sdk is not served).
 */
public class ItemStreamRequestBuilder extends BaseRequestBuilder implements IItemStreamRequestBuilder {

    public ItemStreamRequestBuilder(String requestUrl, IOneDriveClient client, List<Option> options) {
        super(requestUrl, client, options);
    }

    @Override
    public IItemStreamRequest buildRequest() {
        return new ItemStreamRequest(getRequestUrl(), getClient(), getOptions());
    }
}
