/*
 * Click handler for the cloud list's footer button. It records an add_cloud analytics event under
 * menu_etc, then asks the fragment's activity, cast to MainActivity, to show the add-cloud screen.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.view.View;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.activity.MainActivity;

class AddCloudClickListener implements View.OnClickListener {
	final CloudListFragment fragment;

	AddCloudClickListener(CloudListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		AnalyticsTracker.getInstance().event("menu_etc", "add_cloud").send();
		((MainActivity) fragment.getActivity()).showAddCloud();
	}
}
