package com.cyvelia.explorerfile.filemanager.category;

import android.app.Activity;

final class ActivityAuthCallback implements com.c.a.b.j<com.c.a.d.y> {
	final com.c.a.b.j callback;
	final Activity activity;
	
	ActivityAuthCallback(com.c.a.b.j callback, Activity activity) {
		this.callback = callback;
		this.activity = activity;
	}
	
	@Override
	public void a(com.c.a.d.y result) {
		callback.a(result);
	}

	@Override
	public void a(com.c.a.c.b_2 error) {
		OneDriveProvider.dismissLoginDialog(activity);
		new com.c.a.d.ap.a_2()
	    	.a(OneDriveProvider.getScopes())
	    	.a(activity, callback);
	}

}
