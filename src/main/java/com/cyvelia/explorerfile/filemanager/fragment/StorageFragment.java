/*
 * Lists a storage location whose type comes from the "location" argument and is cached on first
 * use. For DOWNLOAD it marks the root path initialized on attach. For SDCARD it shows the
 * document-tree guide when MediaStoreFileSystem reports that document access is needed. For
 * MAINSTORAGE, a selected path shorter than the root opens as a SYSTEM bookmark through
 * MainActivity rather than in this fragment.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.bookmark.Bookmark;
import com.cyvelia.explorerfile.filemanager.category.MediaStoreFileSystem;

public class StorageFragment extends AbstractFileListFragment {

    LocationType location;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The root is marked only when it is not yet initialized, so an existing state is left as
        // it is.
        if (getLocationType() == LocationType.DOWNLOAD &&
                !animatePasteButtons().getPathState(getLocationType().getRootPath()).isInitialized()) {
            animatePasteButtons().setInitialized(getLocationType().getRootPath(), true);
        }
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        // Checked on every view creation, so the guide can appear again when the view is rebuilt.
        if (getLocationType() == LocationType.SDCARD && MediaStoreFileSystem.requiresDocumentAccess(getAppContext())) {
            showDocumentTreeGuide();
        }
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

    @Override
    protected String getRootTitle() {
        return getString(getLocationType().getTitleResId());
    }

	@Override
	public LocationType getLocationType() {
		if (location == null) {
			location = (LocationType)getArguments().getSerializable("location");
		}
		return location;
	}

	@Override
	public void onPathSelected(String path) {
        // a path above the main storage root is opened as a system location
        if (getLocationType() == LocationType.MAINSTORAGE && path.length() < getLocationType().getRootPath().length()) {
            // Without an activity the selection is dropped.
            if (getActivity() != null) {
                Bookmark folderBookmark = Bookmark.fromType(getAppContext(), LocationType.SYSTEM);
                // For example, with a root of /storage/emulated/0 (19 characters), selecting
                // /storage (8 characters) opens a SYSTEM bookmark at /storage.
                folderBookmark.setPath(path);
                ((MainActivity)getActivity()).openBookmark(folderBookmark, "main_storage",false);
            }
        } else {
			super.onPathSelected(path);
		}
	}

    @Override
    public void onResult(boolean result, Object data) {

    }

	@Override
	public void onConnectionStarted() {

	}
}
