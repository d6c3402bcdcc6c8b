package com.onedrive.sdk.extensions;

import java.util.List;

/**
 * Stand-in for the OneDrive SDK's ItemCollectionPage (com.onedrive.sdk is not served).
 */
public class ItemCollectionPage implements IItemCollectionPage {
    private final List<Item> pageContents;
    private final IItemCollectionRequestBuilder nextPage;

    public ItemCollectionPage(List<Item> pageContents, IItemCollectionRequestBuilder nextPage) {
        this.pageContents = pageContents;
        this.nextPage = nextPage;
    }

    @Override
    public List<Item> getCurrentPage() {
        return pageContents;
    }

    @Override
    public IItemCollectionRequestBuilder getNextPage() {
        return nextPage;
    }
}
