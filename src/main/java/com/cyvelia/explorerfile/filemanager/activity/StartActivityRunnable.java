/*
 * Starts a prepared intent from the main activity when run, so the launch can be posted and
 * deferred instead of happening at once.
 */
package com.cyvelia.explorerfile.filemanager.activity;

import android.content.Intent;

class StartActivityRunnable implements Runnable {
    final MainActivity mainActivity;
    final Intent intent;

    StartActivityRunnable(MainActivity mainActivity, Intent intent) {
        this.mainActivity = mainActivity;
        this.intent = intent;
    }

    @Override
    public void run() {
        mainActivity.startActivity(intent);
    }
}
