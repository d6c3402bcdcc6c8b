/*
 * Handles the path bar's up button by moving to the bar's parent path, or by going home instead.
 */
package com.cyvelia.explorerfile.filemanager.widget;

import android.view.View;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.preferences.AppPreferences;

class PathBarUpClickListener implements View.OnClickListener {
    final PathBar pathBar;

    PathBarUpClickListener(PathBar pathBar) {
        this.pathBar = pathBar;
    }

    @Override
    public void onClick(View view) {
        // Home is chosen only when the current path is a root path and the navigation type
        // preference equals 2. That branch passes pathbar_up to navigateHome and sends no event
        // here.
        if ((!pathBar.isAtRootPath(pathBar.currentPath)) || (AppPreferences.getNavigationType() != 2)) {
            pathBar.navigationListener.navigateTo(pathBar.parentPath);
            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            tracker.event("navigation", "pathbar_up").withParam("loc", pathBar.currentLocation.getName()).send();
        } else {
            pathBar.navigationListener.navigateHome("pathbar_up");
        }
    }
}
