/*
 * Builds the long-press menu for a bookmark row from the bookmark menu resource and wires its
 * delete entry to a listener that reaches the activity through this object.
 */
package com.cyvelia.explorerfile.filemanager.activity;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.cyvelia.explorerfile.filemanager.R;

class BookmarkContextMenuListener implements View.OnCreateContextMenuListener {
    final MainActivity activity;

    BookmarkContextMenuListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        activity.getMenuInflater().inflate(R.menu.context_bookmark, menu);

        // Index 0 is taken to be the delete entry, so delete must stay first in the menu resource.
        MenuItem deleteItem = menu.getItem(0);
        deleteItem.setOnMenuItemClickListener(new BookmarkDeleteItemListener(this));
    }
}
