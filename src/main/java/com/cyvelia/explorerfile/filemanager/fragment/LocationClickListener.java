/*
 * Opens a fixed location when its view is clicked, by looking up that location's bookmark in the
 * fragment's locations and passing it to the fragment's listener with true as the second argument.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.view.View;

import com.cyvelia.explorerfile.filemanager.LocationType;

class LocationClickListener implements View.OnClickListener {
    final FileListFragment fragment;
    final LocationType location;

    LocationClickListener(FileListFragment fragment, LocationType location) {
        this.fragment = fragment;
        this.location = location;
    }

    @Override
    public void onClick(View v) {
        fragment.listener.onLocationSelected(fragment.locations.getBookmark(location), true);
    }
}
