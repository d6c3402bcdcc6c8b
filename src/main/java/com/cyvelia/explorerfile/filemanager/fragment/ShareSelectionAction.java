/*
 * Deferred share for several selected items. Once ready, it rebuilds each item from its File
 * through a loader chosen for that File. It then sends the rebuilt list through
 * FileIntents.sendFiles.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.cyvelia.explorerfile.filemanager.category.FileInfoLoaderFactory;
import com.cyvelia.explorerfile.filemanager.category.FileIntents;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FileSource;

class ShareSelectionAction implements AbstractFileListFragment.ExtractCallback {
    final AbstractFileListFragment fragment;
    final List files;

    ShareSelectionAction(AbstractFileListFragment fragment, List files) {
        super();
        this.fragment = fragment;
        this.files = files;
    }

    @Override
    public void onReady() {
        // Skipped if the fragment has no activity by the time the callback runs, since the send
        // needs one.
        if (this.fragment.getActivity() != null) {
            ArrayList<FileItem> outList = new ArrayList<>();

            // The raw List is cast to List<FileItem>, so an element of any other type throws
            // ClassCastException in this loop.
            for (FileItem item : (List<FileItem>)this.files) {
                File target = item.getFile();
                FileSource loader = FileInfoLoaderFactory.create(target);
                // Each item is looked up again by absolute path, so the shared list holds the
                // loader's items in the original order.
                outList.add(loader.getFile(target.getAbsolutePath()));
            }

            FileIntents.sendFiles(this.fragment.getActivity(), outList);
        }
    }
}
