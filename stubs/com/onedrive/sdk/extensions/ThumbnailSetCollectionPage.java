package com.onedrive.sdk.extensions;

import java.util.List;

/**
 * Stand-in for the OneDrive SDK's ThumbnailSetCollectionPage (com.onedrive.sdk is not served).
 */
public class ThumbnailSetCollectionPage {
    private final List<ThumbnailSet> pageContents;

    public ThumbnailSetCollectionPage(List<ThumbnailSet> pageContents) {
        this.pageContents = pageContents;
    }

    public List<ThumbnailSet> getCurrentPage() {
        return pageContents;
    }
}
