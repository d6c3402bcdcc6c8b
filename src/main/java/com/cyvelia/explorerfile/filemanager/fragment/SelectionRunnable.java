/*
 * Scrolls the fragment's current list or grid to the position held by the DirectoryLoadTask; both
 * are read through that task when run is called.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

class SelectionRunnable implements Runnable {
    final AbstractFileListFragment.DirectoryLoadTask holder;

    SelectionRunnable(AbstractFileListFragment.DirectoryLoadTask holder) {
        super();
        this.holder = holder;
    }

    @Override
    public void run() {
        this.holder.fragment.currentAbsListView.setSelection(this.holder.position);
    }
}
