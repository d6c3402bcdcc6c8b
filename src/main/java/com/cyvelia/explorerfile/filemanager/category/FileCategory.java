package com.cyvelia.explorerfile.filemanager.category;

/**
 * The kinds a file can be opened as when its own type is not known ("Open as").
 */
public enum FileCategory {
    TEXT("text/plain"),
    IMAGE("image/*"),
    AUDIO("audio/*"),
    VIDEO("video/*"),
    OTHER("*/*");

    private final String mimeType;

    FileCategory(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }
}
