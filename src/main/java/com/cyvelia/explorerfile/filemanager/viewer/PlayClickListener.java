/*
 * Click handler for a video page's play button that passes the URI fixed when the listener was
 * made to the controller's playVideo.
 */
package com.cyvelia.explorerfile.filemanager.viewer;

import android.net.Uri;
import android.view.View;

class PlayClickListener implements View.OnClickListener {
	final ImagePagerController controller;
    final Uri uri;

    PlayClickListener(ImagePagerController controller, Uri uri) {
    	this.controller = controller;
        this.uri = uri;
    }

    @Override
    public void onClick(View v) {
    	controller.playVideo(uri);
    }
}
