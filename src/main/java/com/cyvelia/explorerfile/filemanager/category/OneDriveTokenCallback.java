/*
 * Finishes a OneDrive sign-in for a session. On success it reads the refresh token that sign-in
 * left in the "com.microsoft.live" preferences and stores it under the session's request id. It
 * then reports the connection. On failure it reports a failed connection with an empty message and
 * code 0. The session's callback is optional.
 */
package com.cyvelia.explorerfile.filemanager.category;

import android.content.Context;
import com.cyvelia.explorerfile.filemanager.LocationType;

class OneDriveTokenCallback implements com.onedrive.sdk.concurrency.ICallback<com.onedrive.sdk.extensions.IOneDriveClient> {
	final OneDriveProvider.Session session;
	
	OneDriveTokenCallback(OneDriveProvider.Session session) {
		this.session = session;
	}
	
	@Override
	public void success(com.onedrive.sdk.extensions.IOneDriveClient authResult) {
		String refreshToken = session.context.getSharedPreferences(
                "com.microsoft.live", Context.MODE_PRIVATE).getString("refresh_token", null);
		int accountId = session.getRequestId();
		session.store(accountId, refreshToken, "");
		if (session.callback != null) {
			session.callback.onConnected(LocationType.ONEDRIVE, accountId);
		}
	}

	@Override
	public void failure(com.onedrive.sdk.core.ClientException exception) {
		if (session.callback != null) {
			session.callback.onConnectionFailed(LocationType.ONEDRIVE, "", 0, "");
		}
	}
}
