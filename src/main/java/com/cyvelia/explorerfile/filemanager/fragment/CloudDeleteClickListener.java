/*
 * Click handler for the cloud list's delete button: records an analytics event, then asks for
 * delete confirmation of the checked rows.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.view.View;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;

class CloudDeleteClickListener implements View.OnClickListener {
	final CloudListFragment fragment;

	CloudDeleteClickListener(CloudListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		AnalyticsTracker.getInstance().event("menu_bottom", "delete_location").send();
		// The checked rows are read before the action mode ends, because ending a modal
		// multi-choice mode clears the list's checks.
		fragment.deleteBookmarks(fragment.getSelectedBookmarks());
		if (fragment.actionMode != null)
			fragment.actionMode.finish();
	}
}
