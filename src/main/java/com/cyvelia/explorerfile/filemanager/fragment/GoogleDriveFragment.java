/*
 * Shows a Google Drive file list and runs the account-permission flow that must succeed before the
 * list refreshes. checkAccountPermission() runs when the activity is created and each time the
 * fragment is shown again. A grant, from the dialog (request code 22) or from the app settings
 * screen (code 33), sets permissionGranted and posts a PermissionGrantRunnable 2.5 seconds later
 * to refresh. A refusal shows a snackbar whose PermissionRetryClickListener asks again or opens
 * settings. onResult() loads the list, starts an Intent passed as data under code 11, or shows an
 * error and closes.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.activity.MainActivity;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.GoogleDriveProvider;
import com.cyvelia.explorerfile.filemanager.preferences.AppPreferences;
import com.cyvelia.explorerfile.filemanager.async.PermissionUtils;

public class GoogleDriveFragment extends AbstractFileListFragment {

	/**
	 * The permission snackbar currently shown, or null; it is dismissed when the fragment is
	 * hidden and in onDetach().
	 */
	private Snackbar snackbar;

	/**
	 * Set by initBookmarkState() when it runs without an activity, so that onAttach() can push the
	 * title once one exists.
	 */
	boolean titlePending = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (titlePending) {
			titlePending = false;
			((MainActivity)activity).updateLocationTitle(getLocationType(), getLocationKey());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		checkAccountPermission();
	}

	/**
	 * Gate for refreshOnResume(); it is set only when the permission is found or granted, and
	 * nothing here resets it.
	 */
	private boolean permissionGranted;

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			checkAccountPermission();
		} else {
			if (snackbar != null) {
				snackbar.dismiss();
				// The field is cleared so that a later hide or onDetach() skips this snackbar.
				snackbar = null;
			}
		}
	}

	@Override
	void refreshOnResume() {
		if (permissionGranted)
			super.refreshOnResume();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (snackbar != null) {
			snackbar.dismiss();
			snackbar = null;
		}
	}

	private void checkAccountPermission() {
		// When the permission is missing, the answer arrives in onRequestPermissionsResult() under
		// code 22.
		if (!PermissionUtils.hasAccountPermission(getAppContext())) {
			PermissionUtils.requestAccountPermission(this, 22);
		} else {
			permissionGranted = true;
		}
	}

	/**
	 * Sent as the count before it is incremented, so the first reported event carries 0.
	 */
	private int denialCount;

	private Handler handler = new Handler();

	private void scheduleGrant() {
		// The flag is set at once, so refreshes are no longer blocked; the posted runnable then
		// shows the loading state and refreshes after 2500 ms.
		permissionGranted = true;
		handler.postDelayed(new PermissionGrantRunnable(this), 2500);
	}

	private void createNewItem(boolean showSetting) {
		// Needs a non-null activity for its content view; showSetting decides whether a retry
		// click asks again or opens the app settings.
		View parentView = getActivity().findViewById(android.R.id.content);
		snackbar = PermissionUtils.makeSettingsSnackbar(parentView, R.string.request_account_permissions,
				new PermissionRetryClickListener(this, showSetting) );
	}

	@Override
	public void onRequestPermissionsResult(int id, String[] permissions, int[] grantResults){
		String result = null;
		switch(id) {
			case 22:
				if (PermissionUtils.verifyPermissions(grantResults)) {
					// The stored result is 1 together with "granted", 2 with "denied" and 3 with
					// "blocked".
					AppPreferences.setAccountPermissionResult(getContext(), 1);
					result = "granted";
					scheduleGrant();
				} else  {
					// When PermissionUtils reports that a rationale should be shown, the snackbar
					// retries the dialog; otherwise it leads to the app settings.
					if (PermissionUtils.shouldShowAccountRationale(this)) {
						AppPreferences.setAccountPermissionResult(getContext(), 2);
						result = "denied";
						createNewItem(false);
					} else {
						// state 3: the user blocked the request for good
						if (AppPreferences.getAccountPermissionResult(getContext()) != 3) {
							// Only the first blocked result is recorded and reported; a repeat
							// leaves result null.
							AppPreferences.setAccountPermissionResult(getContext(), 3);
							result = "blocked";
						}
						// The settings snackbar is shown for every blocked result, whether
						// reported or not.
						createNewItem(true);
					}
				}
				// result is null only for a repeated blocked state, which sends no analytics
				// event.
				if (result != null) {
					AnalyticsTracker.getInstance().event("permission", "account_permission")
							.withParam("result", result).withLongParam("count", denialCount++).send();
				}
				break;
		}
	}

	@Override
	public LocationType getLocationType() {
		return LocationType.GOOGLEDRIVE;
	}

	@Override
	protected String getRootTitle() {
		return GoogleDriveProvider.getInstance(getAppContext()).getConnection(getLocationKey()).getDisplayName();
	}

	@Override
	protected void showSingleFileMenu(FileItem fileItem) {
		super.showSingleFileMenu(fileItem);
		getMoreMenu().getMenu().removeItem(R.id.menu_compress);
		getMoreMenu().getMenu().removeItem(R.id.menu_extract);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String result = null;
		// Code 11 comes from the Intent started in onResult. Any result other than
		// RESULT_OK is handled as a failed connection.
		if (requestCode == 11) {
			if (resultCode == Activity.RESULT_OK) {
				// Still passes through the permissionGranted check in refreshOnResume().
				refreshOnResume();
				result = null;
			}
			else {
				// A cancelled or failed Intent takes the failure branch of onResult(); with null
				// data it shows the generic connection_failed message and closes.
				onResult(false, null);
			}
		} else if (requestCode == 33) {
			// Returning from the app settings screen gives no usable resultCode, so the permission
			// is checked again instead.
			if (PermissionUtils.hasAccountPermission(getAppContext())) {
				scheduleGrant();
				result = "details_granted";
			} else {
				createNewItem(true);
				result = "details_denied";
			}
			AnalyticsTracker.getInstance().event("permission", "account_permission_app_details")
					.withParam("result", result).send();
		}
	}

	@Override
	public void onResult(boolean result, Object data) {
		if (isAdded()) {
			String changeResult = null;
			if (result) {
				changeResult = "success";
				loadFileList();
			} else if (data != null && data instanceof Intent ){
				// changeResult stays null in this branch, so no analytics event is sent for it.
				startActivityForResult((Intent)data, 11);
			} else {
				changeResult = "failure";
				// A String in data is shown as the message; any other value falls back to
				// connection_failed formatted with the location type.
				String title = data instanceof String ? (String)data : getString(R.string.connection_failed, LocationType.GOOGLEDRIVE);
				Toast.makeText(getActivity(), title,
						Toast.LENGTH_LONG).show();
				closeWithReason("on_connect_result");

			}
			if (changeResult != null) {
				AnalyticsTracker.getInstance().event("network", "cloud")
						.withParam("loc", getLocationType().getName())
						.withParam("result", changeResult).send();
			}
		}
	}

	@Override
	public void onConnectionStarted() {

	}

	public void initBookmarkState() {
        // The path bar title is set at once; the activity title update waits for onAttach() when
        // no activity exists yet.
        pathBar.setRootTitle(getRootTitle());
		if (getActivity() != null)
        	((MainActivity)getActivity()).updateLocationTitle(getLocationType(), getLocationKey());
		else
			titlePending = true;

	}

}
