/*
 * Abstract base for one entry in a browsed location. At construction it copies the application
 * context, location type and depth from its searcher. Subclasses supply the raw path, parent path
 * and name and the file-system queries. From these the class derives the icon, MIME category,
 * location URI, date text, size text and permission string. Date text is cached against the
 * timestamp it was built from. The path and name accessors check the raw values and log mismatches
 * to analytics.
 */
package com.cyvelia.explorerfile.filemanager.category;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.text.format.Formatter;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.storage2.CacheDirs;

import java.io.File;
import java.util.Date;

import junit.framework.Assert;

public abstract class FileItem implements Browsable, Comparable<FileItem> {

    private Context context;
    private LocationType type;
    private int depth;
    /**
     * -1 until setPosition places the item.
     */
    private int position;
    /**
     * Each cached text is paired with the timestamp it was formatted from: cachedDate with
     * lastModifiedDate, and cachedDateTime with lastModified.
     */
    private String cachedDate;
    private String cachedDateTime;
    private Long lastModifiedDate;
    private Long lastModified;

    public FileItem(AbstractSearcher abstractSearcher) {
        context = abstractSearcher.getContext().getApplicationContext();
        type = abstractSearcher.getType();
        depth = abstractSearcher.getDepth();
        position = -1;
    }

    Context getContext() {
        return context;
    }

    public Drawable getIcon() {
        return loadIcon(false);
    }

    public Drawable getThumbnail() {
        return loadIcon(true);
    }

    public Drawable getDefaultThumbnail() {
        // Only IMAGE, VIDEO and AUDIO have their own placeholder; every other type gets the
        // generic media thumbnail.
        return getType() == LocationType.IMAGE ? context.getResources().getDrawable(R.drawable.thumb_picture) :
                (getType() == LocationType.VIDEO ? context.getResources().getDrawable(R.drawable.thumb_video) :
                        (getType() == LocationType.AUDIO ? context.getResources().getDrawable(R.drawable.thumb_music) : context.getResources().getDrawable(R.drawable.ic_media_thumbnail)));
    }

    protected Drawable loadIcon(boolean thumbnail) {
        // The folder icon also depends on the item count; getIcon passes false and getThumbnail
        // passes true.
        return isDirectory() ? FileTypeRegistry.getFolderIcon(
                getContext(), getPath(), getItemCount(), thumbnail
        ) : FileTypeRegistry.getFileIcon(
                getContext(), getPath(), thumbnail
        );
    }

    public String getMimeType() {
        // The category is looked up from the extension of the name, not from the file's content.
        return FileTypeRegistry.getCategory(getSafeName());
    }

    public LocationType getType() {
        return type;
    }

    public int getDepth() {
        return depth;
    }

    public String getUriString() {
        // The URI combines type, depth and path, so the same path in two locations gives two
        // different URIs.
        return FileUtils.buildLocationUri(getType(), getDepth(), getPath());
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getDateTimeText() {
        // Recomputed only when the modification time changed
        if (lastModified != getLastModified() || cachedDateTime == null) {
            // The formats are fetched from the context on every recompute, so they follow the
            // current user settings.
            java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
            java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);

            lastModified = getLastModified();
            // A null or non-positive timestamp gives empty text, e.g. 0 yields "" rather than an
            // epoch date.
            if (lastModified != null && lastModified > 0) {
                Date d = new Date(getLastModified());
                cachedDateTime = dateFormat.format(d) + ' ' + timeFormat.format(d);
            } else {
                cachedDateTime = "";
            }
        }
        return cachedDateTime;
    }

    public String getDateText() {
        if (lastModifiedDate != getLastModified() || cachedDate == null) {
            java.text.DateFormat dateFormat = null;
            // A SecurityException leaves dateFormat null, which selects the numeric DateUtils
            // fallback below.
            try {
                dateFormat = android.text.format.DateFormat.getDateFormat(context);
            } catch (SecurityException ignored) {

            }
            lastModifiedDate = getLastModified();
            if (lastModifiedDate != null && lastModifiedDate > 0) {
                if (dateFormat == null) {
                    // Numeric date fallback when the locale date format is unavailable
                    cachedDate = DateUtils.formatDateTime(getContext(), lastModifiedDate, DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
                } else {
                    Date d = new Date(lastModifiedDate);
                    cachedDate = dateFormat.format(d);
                }
            } else {
                cachedDate = "";
            }
        }
        return cachedDate;
    }

    @SuppressLint("DefaultLocale")
    public String getSizeText() {
        if (isDirectory()) {
            int num = getItemCount();
            // A negative count means unknown and shows the unknown string; 0 and above go through
            // the plurals resource, e.g. 3 becomes the plural text with 3.
            return num >= 0 ? context.getResources().getQuantityString(R.plurals.num_items_plurals, num, num) :
                    context.getString(R.string.num_items_unknown);
        } else {
            // Files show their byte size scaled into units by Formatter for the context's locale.
            return Formatter.formatFileSize(context, getSize());
        }
    }

    /** An item that can be read counts as writable unless its file system says otherwise. */
    @Override
    public boolean canWrite() {
        return canRead();
    }

    /** Only some file systems know the record behind an item; for the others it is the item itself. */
    @Override
    public boolean hasItem() {
        return exists();
    }

    @Override
    public boolean isVirtual() {
        return false;
    }

    @Override
    public boolean isSymlink() {
        return false;
    }

    public String getPermissions() {
        // Three characters: type, read, write. Because canWrite defaults to canRead, a readable
        // folder gives "drw" unless a subclass overrides it.
        return new StringBuilder()
                .append(isDirectory() ? 'd' : '-')
                .append(canRead() ? 'r' : '-')
                .append(canWrite() ? 'w' : '-')
                .toString();
    }

    public final String getPath() {
        String path = getRawPath();
        // An invalid path is not rejected; it is logged with the type and returned unchanged.
        if (!PathUtils.isValidPath(path)) AnalyticsTracker.getInstance().logMessage("GFPTH:" + getType() + ":" + path);
        return path;
    }

    public final String getParentPath() {
        String parentPath = getRawParentPath();
        // Unlike getPath, an invalid parent path fails the assertion and throws
        // AssertionFailedError.
        Assert.assertTrue(PathUtils.isValidPath(parentPath));
        return parentPath;
    }

    public final String getName() {
        String name = getRawName();
        // The raw name is checked against the last segment of getPath; a mismatch is logged with
        // the caller's name, but the raw name is still returned. A null name is not logged.
        String expectedName = PathUtils.fileName(getPath());

        if (name != null && !name.equals(expectedName))
            AnalyticsTracker.getInstance().logMessage("GFNA:" + getType().getName() + name + ":" + expectedName + ":" + AnalyticsTracker.getCallerName());
        return name;
    }

    protected abstract String getRawPath();
    protected abstract String getRawParentPath();
    protected abstract String getRawName();

    public String getSafeName() {
        // Returns PathUtils.extension of the name, which getMimeType uses for its lookup.
        return PathUtils.extension(getName());
    }

    public File getFile() {
        // The File lies in the directory CacheDirs picks for this item, under the item's name, not
        // at getPath.
        return new File(CacheDirs.getFileDir(getContext(), this), getName());
    }
}
