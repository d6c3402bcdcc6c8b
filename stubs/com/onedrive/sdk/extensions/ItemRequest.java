package com.onedrive.sdk.extensions;

import com.onedrive.sdk.http.BaseRequest;
import com.onedrive.sdk.http.HttpMethod;
import com.onedrive.sdk.options.Option;

import java.util.List;

/**
 * Stand-in for the OneDrive SDK's ItemRequest (com.onedrive.sdk is not served).
 */
public class ItemRequest extends BaseRequest implements IItemRequest {

    public ItemRequest(String requestUrl, IOneDriveClient client, List<Option> options) {
        super(requestUrl, client, options, Item.class);
    }

    @Override
    public Item get() {
        return send(HttpMethod.GET, null);
    }

    @Override
    public Item update(Item sourceItem) {
        return send(HttpMethod.PATCH, sourceItem);
    }

    @Override
    public void delete() {
        send(HttpMethod.DELETE, null);
    }
}
