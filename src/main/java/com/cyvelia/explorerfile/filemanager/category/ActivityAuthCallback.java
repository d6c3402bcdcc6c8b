/*
 * Wraps another OneDrive client callback for sign-in. A successful build is passed straight
 * through. A failure closes the login dialog and starts an interactive login with the provider's
 * scopes, whose outcome goes to the same wrapped callback.
 */
package com.cyvelia.explorerfile.filemanager.category;

import android.app.Activity;

final class ActivityAuthCallback implements com.onedrive.sdk.concurrency.ICallback<com.onedrive.sdk.extensions.IOneDriveClient> {
	final com.onedrive.sdk.concurrency.ICallback callback;
	final Activity activity;
	
	ActivityAuthCallback(com.onedrive.sdk.concurrency.ICallback callback, Activity activity) {
		this.callback = callback;
		this.activity = activity;
	}
	
	@Override
	public void success(com.onedrive.sdk.extensions.IOneDriveClient result) {
		callback.success(result);
	}

	@Override
	public void failure(com.onedrive.sdk.core.ClientException error) {
		OneDriveProvider.dismissLoginDialog(activity);
		// The wrapped callback is reused, so the caller gets one success or failure from the
		// interactive login rather than the first failure.
		new com.onedrive.sdk.extensions.OneDriveClient.Builder()
	    	.fromConfig(OneDriveProvider.getScopes())
	    	.loginAndBuildClient(activity, callback);
	}

}
