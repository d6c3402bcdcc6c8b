package com.onedrive.sdk.extensions;

import com.onedrive.sdk.http.BaseRequest;
import com.onedrive.sdk.http.HttpMethod;
import com.onedrive.sdk.options.Option;

import java.util.List;

/**
 * Stand-in for the OneDrive SDK's ItemCollectionRequest (com.onedrive.sdk is not served).
 */
public class ItemCollectionRequest extends BaseRequest implements IItemCollectionRequest {

    public ItemCollectionRequest(String requestUrl, IOneDriveClient client, List<Option> options) {
        super(requestUrl, client, options, ItemCollectionPage.class);
    }

    @Override
    public IItemCollectionPage get() {
        return send(HttpMethod.GET, null);
    }

    @Override
    public Item create(Item newItem) {
        setHttpMethod(HttpMethod.POST);
        return getClient().getHttpProvider().send(this, Item.class, newItem);
    }
}
