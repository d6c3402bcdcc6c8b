/*
 * Runnable posted to the main looper that calls onChanged on each listener registered with the
 * manager at the moment it runs.
 */
package com.cyvelia.explorerfile.filemanager.bookmark;

/**
 * @see {@link BookmarkManager#notifyListeners()}
 */
class BookmarkNotifier implements Runnable {

    final BookmarkManager manager;

    BookmarkNotifier(BookmarkManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        for (BookmarkManager.ChangeListener listener : manager.listeners)
            listener.onChanged();
    }
}
