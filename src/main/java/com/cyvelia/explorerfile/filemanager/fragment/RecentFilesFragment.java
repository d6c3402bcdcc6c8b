/*
 * Lists the NEW_FILES location, sorted by date from newest to oldest through the FileSorter that
 * createLocationInfo() returns. It offers no paste target and no compress or extract. The list
 * loads once: loadPathWithFlag() sets loaded, and after that navigateToPath() ignores every
 * request, whatever path it names.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;

import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FileSorter;

public class RecentFilesFragment extends AbstractFileListFragment {

	private boolean loaded;

	@Override
	protected String getRootTitle() {
		return getString(getLocationType().getTitleResId());
	}

	@Override
	public LocationType getLocationType() {
		return LocationType.NEW_FILES;
	}

	@Override
	protected void showSingleFileMenu(FileItem fileItem) {
		super.showSingleFileMenu(fileItem);
		getMoreMenu().getMenu().findItem(R.id.menu_compress).setVisible(false);
		getMoreMenu().getMenu().findItem(R.id.menu_extract).setVisible(false);
	}

	@Override
	public void navigateToPath(String path, int sort, int order) {
		// The path argument is ignored; only the first call loads, using the given sort and order.
		if (!loaded)
        	loadPath(sort, order);
	}

	@Override
	public void loadPathWithFlag(int sort, int order, boolean addToLocationHistory) {
		super.loadPathWithFlag(sort, order, addToLocationHistory);
		// Set after the base load, so any later navigateToPath() does nothing.
		loaded = true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.list_recent, menu);
	}

    @Override
    protected FileSorter createLocationInfo(Context context) {
        // Always DateDown, whatever the location's settings hold.
        return FileSorter.forSortOrder("DateDown", false);
    }

    @Override
	public boolean isPasteAllowed() {
		return false;
	}

    @Override
    public void onResult(boolean result, Object data) {

    }

	@Override
	public void onConnectionStarted() {

	}
}
