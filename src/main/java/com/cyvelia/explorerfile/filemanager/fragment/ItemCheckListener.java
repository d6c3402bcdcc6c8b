/*
 * Toggles a row's checked state in the fragment's list view when its checkbox is clicked. It reads
 * isItemChecked for that position and sets the opposite value.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import com.cyvelia.explorerfile.filemanager.widget.FileListAdapter;

class ItemCheckListener implements FileListAdapter.OnCheckboxClickListener {
    final AbstractFileListFragment fragment;

    ItemCheckListener(AbstractFileListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onCheckboxClicked(int position) {
        this.fragment.listView.setItemChecked(position, !this.fragment.listView.isItemChecked(position));
    }
}
