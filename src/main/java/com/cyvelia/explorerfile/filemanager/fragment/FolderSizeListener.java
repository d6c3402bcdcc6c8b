/*
 * Receives per-location file counts and sizes from FileListLoader and writes them into the
 * fragment's location list. Each call clears the fragment's loading flag and hides progress when
 * no loader is counted as running. For each media entry in the adapter, it formats the size in
 * long and short form, updates that entry and then refreshes the list.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.text.format.Formatter;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.category.FileListLoader;

import java.util.HashMap;

// folder size listener
    class FolderSizeListener implements FileListLoader.LoadListener {
        final FileListFragment fragment;

        FolderSizeListener(FileListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onLoaded(HashMap<LocationType, FileListLoader.FileMeta> fileMetas) {
            fragment.loading = false;
            if (fragment.loaderCount <= 0) {
                fragment.setProgressVisible(false);
            }

            if (fileMetas != null) {
                for (int i = 0; i < fragment.adapter.getCount(); i++) {
                    LocationType lt = (LocationType) fragment.adapter.getItem(i);
                    // Only media location types are updated, and each one is looked up in
                    // fileMetas by its type.
                    if (LocationType.isMedia(lt)) {
                        FileListLoader.FileMeta fm = fileMetas.get(lt);
                        String size = Formatter.formatFileSize(fragment.getActivity(), fm.size);
                        String shortSize = Formatter.formatShortFileSize(fragment.getActivity(), fm.size);
                        fragment.locations.updateEntry(lt, fm.count, size, shortSize);
                    }
                }
                fragment.adapter.notifyDataSetChanged();
            }
        }
    }
