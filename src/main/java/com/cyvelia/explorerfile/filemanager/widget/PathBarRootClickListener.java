/*
 * On a tap, logs a pathbar_root analytics event and then navigates to the current location's root
 * path. The name is read before navigateTo is called, so the event carries the location as it was
 * before navigating.
 */
package com.cyvelia.explorerfile.filemanager.widget;

import android.view.View;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;

class PathBarRootClickListener implements View.OnClickListener {
    final PathBar pathBar;

    PathBarRootClickListener(PathBar pathBar) {
        this.pathBar = pathBar;
    }

    @Override
    public void onClick(View view) {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.event("navigation", "pathbar_root").withParam("loc", pathBar.currentLocation.getName()).send();
        pathBar.navigationListener.navigateTo(pathBar.currentLocation.getRootPath());
    }
}
