package com.cyvelia.explorerfile.filemanager.bookmark;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.category.FileTypeRegistry;
import com.cyvelia.explorerfile.filemanager.category.PathUtils;
import com.cyvelia.explorerfile.filemanager.storage2.BookmarkItem;

/**
 * One row of the bookmark store, and the handle used to open a location: the location type and
 * key, a path with its file id, and the record kind (1 location, 2 bookmark, 3 history,
 * 4 open location) kept in the "type" column.
 */
public class Bookmark {
    private static final int KIND_LOCATION = 1;
    private static final int KIND_BOOKMARK = 2;
    private static final int KIND_HISTORY = 3;

    private int kind;
    private LocationType locationType;
    private int locationKey;
    private String displayName;
    private String path;
    private String fileId;
    private boolean directory;
    private long timestamp;

    private Bookmark(int kind, String displayName, LocationType locationType, int locationKey,
                     String path, String fileId, boolean directory) {
        this.kind = kind;
        this.displayName = displayName;
        this.locationType = locationType;
        this.locationKey = locationKey;
        this.path = path;
        this.fileId = fileId;
        this.directory = directory;
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * The root of a location, named by the type's title.
     */
    public static Bookmark fromType(Context context, LocationType locationType) {
        String rootPath = locationType.getRootPath();
        return new Bookmark(KIND_LOCATION, context.getString(locationType.getTitleResId()), locationType, 0,
                rootPath, rootPath, true);
    }

    /**
     * The root of a saved remote or cloud account.
     */
    public static Bookmark fromItem(Context context, BookmarkItem item) {
        String rootPath = item.getLocationType().getRootPath();
        return new Bookmark(KIND_LOCATION, item.getDisplayName(), item.getLocationType(), item.getIndex(),
                rootPath, rootPath, true);
    }

    /**
     * Reads the current row of a cursor queried with BookmarkProvider.PROJECTION.
     */
    public static Bookmark fromCursor(Cursor cursor) {
        Bookmark bookmark = new Bookmark(cursor.getInt(2), cursor.getString(1),
                LocationType.findByName(cursor.getString(3)), cursor.getInt(4), cursor.getString(5),
                cursor.getString(6), cursor.getInt(7) != 0);
        bookmark.timestamp = cursor.getLong(8);
        return bookmark;
    }

    public static Bookmark copy(Bookmark other) {
        Bookmark bookmark = new Bookmark(other.kind, other.displayName, other.locationType, other.locationKey,
                other.path, other.fileId, other.directory);
        bookmark.timestamp = other.timestamp;
        return bookmark;
    }

    /**
     * A user bookmark of a file or folder.
     */
    public static Bookmark create(String displayName, LocationType locationType, int locationKey, String path,
                                  String fileId, boolean directory) {
        return new Bookmark(KIND_BOOKMARK, displayName, locationType, locationKey, path, fileId, directory);
    }

    /**
     * A history entry of a visited folder; it has no display name.
     */
    public static Bookmark create(LocationType locationType, int locationKey, String path, String fileId,
                                  boolean directory) {
        return new Bookmark(KIND_HISTORY, null, locationType, locationKey, path, fileId, directory);
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public LocationType getLocationType() {
        return locationType;
    }

    public int getLocationKey() {
        return locationKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The path relative to the location's root.
     */
    public String getDisplayPath() {
        return PathUtils.toRelativePath(locationType, path, directory);
    }

    public String getFileId() {
        return fileId;
    }

    public boolean isDirectory() {
        return directory;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Drawable loadIcon(Context context) {
        return directory ? FileTypeRegistry.getFolderIcon(context, path, 1, false)
                : FileTypeRegistry.getFileIcon(context, path, false);
    }

    /**
     * The same kind of record for the same location and key.
     */
    public boolean isSameAs(Bookmark other) {
        return other != null && kind == other.kind && matches(other.locationType, other.locationKey);
    }

    public boolean matches(LocationType locationType, int locationKey) {
        return this.locationType == locationType && this.locationKey == locationKey;
    }
}
