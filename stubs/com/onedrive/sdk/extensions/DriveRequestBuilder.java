package com.onedrive.sdk.extensions;

import android.net.Uri;

import com.onedrive.sdk.http.BaseRequestBuilder;
import com.onedrive.sdk.options.Option;

import java.util.List;

/**
 * Stand-in for the OneDrive SDK's DriveRequestBuilder (com.onedrive.sdk is not served). Ids are
 * URL-encoded in the request URL.
 */
public class DriveRequestBuilder extends BaseRequestBuilder implements IDriveRequestBuilder {

    public DriveRequestBuilder(String requestUrl, IOneDriveClient client, List<Option> options) {
        super(requestUrl, client, options);
    }

    @Override
    public IItemRequestBuilder getRoot() {
        return new ItemRequestBuilder(getRequestUrlWithAdditionalSegment("root"), getClient(), null);
    }

    @Override
    public IItemRequestBuilder getItems(String id) {
        return new ItemRequestBuilder(getRequestUrlWithAdditionalSegment("items") + "/" + Uri.encode(id),
                getClient(), null);
    }
}
