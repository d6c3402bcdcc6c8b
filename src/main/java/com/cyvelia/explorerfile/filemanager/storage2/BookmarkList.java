/*
 * Keeps an ordered list of bookmarks matched by location type and key, and calls each registered
 * Refreshable after every change. Adding either replaces a bookmark with the same type and key in
 * place or appends, first dropping the last entry when the list is full. Removal, renaming and
 * lookup all scan linearly for the same type-and-key match.
 */
package com.cyvelia.explorerfile.filemanager.storage2;

import android.content.Context;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;

import java.util.ArrayList;
import java.util.List;

/**
 * BookmarkList manages a list of Bookmark objects and notifies its listeners
 * when the list changes.
 *
 */
public class BookmarkList {

  private List<Bookmark> bookmarks;
  private Context context;

  public interface Refreshable {
    void refresh();
  }

  private List<Refreshable> listeners;

  public BookmarkList(Context c) {
    this.context = c;
    bookmarks = new ArrayList<Bookmark>();
    listeners = new ArrayList<BookmarkList.Refreshable>();
  }

  private void notifyListeners() {
    for (Refreshable r : listeners) {
      r.refresh();
    }
  }

  public ArrayList<Bookmark> getBookmarks() {
    return (ArrayList<Bookmark>) bookmarks;
  }

  /**
   * Keeps the caller's list instance rather than a copy, so the caller's later edits show up here.
   */
  public void setBookmarks(ArrayList<Bookmark> list) {
    bookmarks = list;
    notifyListeners();
  }

  public Bookmark getBookmarkAt(int index) {
    return bookmarks.get(index);
  }

  /**
   * Returns the bookmark's final index; an empty or null display name is first filled from the
   * location type's title resource.
   */
  public int addBookmark(Bookmark b) {
    int index = -1;
    String name = b.getDisplayName();
    if (name == null || name.length() == 0) {
      b.setDisplayName(context.getString(b.getLocationType().getTitleResId()));
    }

    index = indexOfBookmark(b.getLocationType(), b.getLocationKey());
    if (index >= 0) {
      // Listeners run after the replacement, so a refresh sees the new bookmark at this index.
      bookmarks.set(index, b);
      notifyListeners();
    } else {
      // keep at most 15 bookmarks
      if (bookmarks.size() >= 15) {
        bookmarks.remove(bookmarks.size() -1);
      }

      bookmarks.add(b);
      notifyListeners();
      // With 15 bookmarks, index 14 is dropped and the new one is appended back at index 14.
      index = bookmarks.indexOf(b);
    }

    return index;
  }

  public void removeBookmark(LocationType lt, int pos) {
    int index = -1;
    for (int i=0; i<bookmarks.size(); i++) {
      Bookmark mark = bookmarks.get(i);
      if (lt == mark.getLocationType() && pos == mark.getLocationKey()) {
        index = i;
        break;
      }
    }

    if (index >= 0) {
      bookmarks.remove(index);
      notifyListeners();
    }
  }

  public void renameBookmark(LocationType lt, int pos, String newName) {
    for (int i=0; i<bookmarks.size(); i++) {
      Bookmark mark = bookmarks.get(i);
      if (lt == mark.getLocationType() && pos == mark.getLocationKey()) {
        mark.setDisplayName(newName);
        break;
      }
    }

    // Listeners are notified even when no bookmark matched.
    notifyListeners();
  }

  /**
   * Both arguments are ignored; it only triggers a refresh.
   */
  public void onBookmarkChanged(LocationType lt, int pos) {
    notifyListeners();
  }

  public int indexOfBookmark(LocationType lt, int pos) {
    int idx = -1;
    for (int i=0; i<bookmarks.size(); i++) {
      Bookmark b = bookmarks.get(i);
      if (b.getLocationType() == lt && b.getLocationKey() == pos) {
        idx = i;
        break;
      }
    }
    return idx;
  }
}
