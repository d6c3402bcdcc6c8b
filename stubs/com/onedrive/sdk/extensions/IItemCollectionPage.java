package com.onedrive.sdk.extensions;

import java.util.List;

/**
 * Stand-in for the OneDrive SDK's (com.onedrive.sdk) page of a folder's children.
 */
public interface IItemCollectionPage {
    List<Item> getCurrentPage();

    /** The request for the next page, or null on the last page. */
    IItemCollectionRequestBuilder getNextPage();
}
