/*
 * On a tap, asks the path bar's navigation listener to go home, passing pathbar_home as the source
 * tag.
 */
package com.cyvelia.explorerfile.filemanager.widget;

import android.view.View;

class PathBarHomeClickListener implements View.OnClickListener {
    final PathBar pathBar;

    PathBarHomeClickListener(PathBar pathBar) {
        this.pathBar = pathBar;
    }

    @Override
    public void onClick(View view) {
        pathBar.navigationListener.navigateHome("pathbar_home");
    }
}
