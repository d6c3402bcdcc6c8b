/*
 * Holds one page of children and the next page's builder, null on the last page.
 */
package com.onedrive.sdk.extensions;

import java.util.List;

/**
 * Stand-in for the OneDrive SDK's (com.onedrive.sdk) page of a folder's children.
 */
public class ItemCollectionPage implements IItemCollectionPage {
    private final List<Item> currentPage;
    private final IItemCollectionRequestBuilder nextPage;

    ItemCollectionPage(List<Item> currentPage, IItemCollectionRequestBuilder nextPage) {
        this.currentPage = currentPage;
        this.nextPage = nextPage;
    }

    @Override
    public List<Item> getCurrentPage() {
        return currentPage;
    }

    @Override
    public IItemCollectionRequestBuilder getNextPage() {
        return nextPage;
    }
}
