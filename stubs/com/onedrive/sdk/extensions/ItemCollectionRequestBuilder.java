package com.onedrive.sdk.extensions;

import com.onedrive.sdk.http.BaseRequestBuilder;
import com.onedrive.sdk.options.Option;

import java.util.List;

/**
 * Stand-in for the OneDrive SDK's ItemCollectionRequestBuilder (com.onedrive.sdk is not served).
 */
public class ItemCollectionRequestBuilder extends BaseRequestBuilder implements IItemCollectionRequestBuilder {

    public ItemCollectionRequestBuilder(String requestUrl, IOneDriveClient client, List<Option> options) {
        super(requestUrl, client, options);
    }

    @Override
    public IItemCollectionRequest buildRequest() {
        return new ItemCollectionRequest(getRequestUrl(), getClient(), getOptions());
    }
}
