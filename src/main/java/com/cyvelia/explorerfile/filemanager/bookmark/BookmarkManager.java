/*
 * Holds the in-memory bookmark list, fills it from the bookmark content provider and writes it
 * back through BookmarkDao. Each add or remove edits the list on the caller's thread, then posts a
 * BookmarkNotifier to the main looper so registered listeners, such as the adapter, hear of it
 * later on the UI thread.
 */
package com.cyvelia.explorerfile.filemanager.bookmark;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.cyvelia.explorerfile.filemanager.StorageUtils;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.fragment.CloudListFragment;
import com.cyvelia.explorerfile.filemanager.fragment.RemoteBookmarkFragment;
import com.cyvelia.explorerfile.filemanager.preferences.AppPreferences;
import com.cyvelia.explorerfile.filemanager.storage2.BookmarkItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BookmarkManager {

    private Context context;
    private Handler handler;

    private List<Bookmark> bookmarks;
    private Set<LocationType> hiddenLocations;
    List<ChangeListener> listeners;

    public BookmarkManager(Context context) {
        this.context = context;
        this.bookmarks = new ArrayList<Bookmark>();
        this.listeners = new ArrayList<ChangeListener>();
        // Remote location types start hidden, so addBookmark silently drops bookmarks of those
        // types.
        this.hiddenLocations = new HashSet<LocationType>(LocationType.getRemoteTypes());
        // Main-looper handler: listener callbacks run on the UI thread whichever thread changed
        // the list.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void addListener(ChangeListener listener) {
        listeners.add(listener);
    }

    private void notifyListeners() {
        handler.post(new BookmarkNotifier(this));
    }

    /**
     * Returns the live list, not a snapshot; direct edits through it post no notification.
     */
    public List<Bookmark> getBookmarks() {
        return bookmarks;
    }

    private int indexOfBookmark(Bookmark item) {
        for (int i = 0; i < bookmarks.size(); i++) {
            if (bookmarks.get(i).isSameAs(item))
                return i;
        }
        return -1;
    }

    private int indexOfLocation(LocationType locType, int index) {
        for (int i = 0; i < bookmarks.size(); i++) {
            if (bookmarks.get(i).matches(locType, index))
                return i;
        }
        return -1;
    }

    public void addBookmark(Bookmark bookmark) {
        if (bookmark != null && !hiddenLocations.contains(bookmark.getLocationType())) {
            // Stores the result of Bookmark.copy with kind set to 4; an entry that isSameAs it is
            // replaced at its index, otherwise it is appended, so repeated adds never duplicate.
            Bookmark tempBookmark = Bookmark.copy(bookmark);
            tempBookmark.setKind(4);
            int index = indexOfBookmark(tempBookmark);
            if (index >= 0) {
                bookmarks.set(index, tempBookmark);
            } else {
                bookmarks.add(tempBookmark);
            }
            notifyListeners();
        }
    }

    public boolean removeBookmark(Bookmark item) {
        // Matching uses isSameAs and takes the first hit only; returns false and notifies nobody
        // when nothing matches.
        int position = indexOfBookmark(item);
        if (position >= 0) {
            bookmarks.remove(position);
            notifyListeners();
            return true;
        }
        return false;
    }

    public boolean removeLocation(LocationType locType, int index) {
        int position = indexOfLocation(locType, index);
        if (position >= 0) {
            bookmarks.remove(position);
            notifyListeners();
            return true;
        }
        return false;
    }

    public void loadBookmarks() {
        // Loads rows with type 4 ordered by _id and appends them to the current list; listeners
        // get one notification per added row plus a final one, even when the query returns null.
        Cursor cursor = context.getContentResolver().query(
                BookmarkProvider.CONTENT_URI, BookmarkProvider.PROJECTION, "type = 4", null, "_id");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Bookmark item = Bookmark.fromCursor(cursor);
                // Skips SD card rows when storage is not writable, HOME rows when permission is
                // denied for the current navigation type, and network rows that isDefaultLocation
                // cannot find.
                if (item.getLocationType() == LocationType.SDCARD && !StorageUtils.isWritable()
                        || item.getLocationType() == LocationType.HOME && AppPreferences.isPermissionDenied(AppPreferences.getNavigationType())
                        || LocationType.isNetwork(item.getLocationType()) && !isDefaultLocation(item))
                    continue;
                addBookmark(item);
            }
            cursor.close();
        }
        notifyListeners();
    }

    public void saveBookmarks() {
        // Runs on the caller's thread; temporary rows are cleared before each current bookmark is
        // saved in list order.
        BookmarkDao.clearTemporaryBookmarks(context);

        for (Bookmark item : bookmarks)
            BookmarkDao.saveLocation(context, item);
    }

    private boolean isDefaultLocation(Bookmark item) {
        Collection<BookmarkItem> bookmarks;
        // Remote-parented types are checked against remote bookmarks, all others against cloud
        // bookmarks; a match needs equal type and a location key equal to the item's index.
        if (item.getLocationType().getParent() == LocationType.REMOTE)
            bookmarks = RemoteBookmarkFragment.getAllBookmarks(context);
        else
            bookmarks = CloudListFragment.loadAllBookmarks(context);
        for (BookmarkItem bookmark : bookmarks) {
            if (item.getLocationType() == bookmark.getLocationType()
                    && item.getLocationKey() == bookmark.getIndex())
                return true;
        }
        return false;
    }

    public interface ChangeListener {
        void onChanged();
    }

}
