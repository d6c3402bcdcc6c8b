/*
 * Lists one media library, whose location type is read from the "location" argument and cached on
 * first use. A paste is allowed only below the library root, and only when every clipboard item is
 * a file in the library's category. Compress and extract are hidden in the single-file menu.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FileTypeRegistry;
import com.cyvelia.explorerfile.filemanager.task.ClipboardManager;

import java.util.List;

public class LibraryFragment extends AbstractFileListFragment {

	LocationType location;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTwoDepth(true);
		setAddToHistory(true);
	}

	@Override
	protected void showSingleFileMenu(FileItem fileItem) {
		super.showSingleFileMenu(fileItem);
		// These items are hidden rather than removed, so findItem() must find both ids in the menu
		// the base class built, or setVisible() is called on null.
		getMoreMenu().getMenu().findItem(R.id.menu_compress).setVisible(false);
		getMoreMenu().getMenu().findItem(R.id.menu_extract).setVisible(false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.list_library, menu);
        initSearchMenu(menu);
	}

	@Override
	public boolean isPasteAllowed() {
		if (getSelectedFile() == null)
			return false;
		// The library root itself never accepts a paste.
		if (getCurrentPath() != null && getCurrentPath().equals(getLocationType().getRootPath()))
			return false;
		// A null clipboard list means nothing to paste and returns false; an empty list passes the
		// loop and returns true.
		List<FileItem> list = ClipboardManager.getInstance().getFiles();
		if (list != null) {
			for (FileItem file : list) {
				FileTypeRegistry.isInCategory(file.getSafeName(), file.getMimeType());
				// only files of this library's type can be pasted here
				if (file.isDirectory() || !FileTypeRegistry.isInCategory(file.getSafeName(), FileTypeRegistry.getKindCategory(getLocationType())))
					return false;
			}
			// Reached only when no item was a directory or outside the library's category.
			return true;
		}
		return false;
	}

	@Override
	protected String getRootTitle() {
		return getString(getLocationType().getTitleResId());
	}

	@Override
	public LocationType getLocationType() {
		if (location == null) {
			// Read once and cached; this needs the fragment to have been created with arguments.
			location = (LocationType)getArguments().getSerializable("location");
		}
		return location;
	}

    @Override
    public void onResult(boolean result, Object data) {

    }

	@Override
	public void onConnectionStarted() {

	}
}
