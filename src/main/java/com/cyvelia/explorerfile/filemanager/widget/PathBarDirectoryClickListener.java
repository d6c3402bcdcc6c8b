/*
 * Handles a tap on one directory segment of the path bar. It asks the bar's navigation listener to
 * open the path captured when this listener was made, then sends a navigation analytics event
 * tagged with the current location's name.
 */
package com.cyvelia.explorerfile.filemanager.widget;

import android.view.View;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;

// The callback for click event on any of path items.
class PathBarDirectoryClickListener implements View.OnClickListener {
    final PathBar pathBar;
    final String path;

    PathBarDirectoryClickListener(PathBar pathBar, String path) {
        this.pathBar = pathBar;
        this.path = path;
    }

    @Override
    public void onClick(View view) {
        pathBar.navigationListener.navigateTo(path);
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.event("navigation", "pathbar_directory").withParam("loc", pathBar.currentLocation.getName()).send();
    }
}
