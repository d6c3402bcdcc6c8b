package com.onedrive.sdk.extensions;

import android.net.Uri;

import com.onedrive.sdk.http.BaseRequestBuilder;
import com.onedrive.sdk.options.Option;

import java.util.List;

/**
 * Stand-in for the OneDrive SDK's ItemRequestBuilder (com.onedrive.sdk is not served). A path is
 * URL-encoded in the request URL ("…/root:/a/b:").
 */
public class ItemRequestBuilder extends BaseRequestBuilder implements IItemRequestBuilder {

    public ItemRequestBuilder(String requestUrl, IOneDriveClient client, List<Option> options) {
        super(requestUrl, client, options);
    }

    @Override
    public IItemRequest buildRequest() {
        return new ItemRequest(getRequestUrl(), getClient(), getOptions());
    }

    @Override
    public IItemRequestBuilder getItemWithPath(String path) {
        return new ItemRequestBuilder(getRequestUrl() + ":/" + Uri.encode(path, "/") + ":", getClient(), null);
    }

    @Override
    public IItemCollectionRequestBuilder getChildren() {
        return new ItemCollectionRequestBuilder(getRequestUrlWithAdditionalSegment("children"), getClient(), null);
    }

    @Override
    public IItemStreamRequestBuilder getContent() {
        return new ItemStreamRequestBuilder(getRequestUrlWithAdditionalSegment("content"), getClient(), null);
    }
}
