package com.onedrive.sdk.extensions;

import com.onedrive.sdk.http.BaseRequest;
import com.onedrive.sdk.http.HttpMethod;
import com.onedrive.sdk.options.Option;

import java.io.InputStream;
import java.util.List;

/**
 * Stand-in for the OneDrive SDK's ItemStreamRequest (com.onedrive.sdk is not served).
 */
public class ItemStreamRequest extends BaseRequest implements IItemStreamRequest {

    public ItemStreamRequest(String requestUrl, IOneDriveClient client, List<Option> options) {
        super(requestUrl, client, options, Item.class);
    }

    @Override
    public InputStream get() {
        setHttpMethod(HttpMethod.GET);
        return getClient().getHttpProvider().send(this, InputStream.class, null);
    }

    @Override
    public Item put(byte[] fileContents) {
        return send(HttpMethod.PUT, fileContents);
    }
}
