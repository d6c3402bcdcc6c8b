package com.cyvelia.explorerfile.filemanager.category;

import com.cyvelia.explorerfile.filemanager.LocationType;

class OneDriveTokenCallback implements com.c.a.b.j<com.c.a.d.y> {
	final OneDriveProvider.Session session;
	
	OneDriveTokenCallback(OneDriveProvider.Session session) {
		this.session = session;
	}
	
	@Override
	public void a(com.c.a.d.y authResult) {
		String refreshToken = session.context.getSharedPreferences(
                "com.microsoft.live", 0).getString("refresh_token", null);
		int accountId = session.getRequestId();
		session.store(accountId, refreshToken, "");
		if (session.callback != null) {
			session.callback.onSessionReady(LocationType.ONEDRIVE, accountId);
		}
	}

	@Override
	public void a(com.c.a.c.b_2 exception) {
		if (session.callback != null) {
			session.callback.onSessionFailed(LocationType.ONEDRIVE, "", 0, "");
		}
	}
}
