/*
 * Ties the navigation drawer's open and close events to the main activity's state. Opening reloads
 * the location, bookmark and history lists and rebuilds the options menu. Closing selects the
 * first tab and rebuilds the menu. Any drawer state change ends an active action mode in the
 * current fragment.
 */
package com.cyvelia.explorerfile.filemanager.activity;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

class MainDrawerToggle extends ActionBarDrawerToggle {
    final MainActivity mainActivity;

    MainDrawerToggle(MainActivity mainActivity, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.mainActivity = mainActivity;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // The count check guards getTabAt(0), which returns null on an empty tab layout.
        if (mainActivity.tabLayout.getTabCount() > 0) {
            mainActivity.tabLayout.getTabAt(0).select();
        }

        mainActivity.invalidateOptionsMenu();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // The drawer lists are refreshed before the options menu is rebuilt.
        mainActivity.locationAdapter.reload();
        mainActivity.bookmarkAdapter.reload();
        mainActivity.historyAdapter.loadItems();
        mainActivity.invalidateOptionsMenu();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        super.onDrawerStateChanged(newState);

        // This runs on every state change, including the start of a drag, so action mode ends as
        // soon as the drawer begins to move.
        if (mainActivity.getCurrentFragment() != null && mainActivity.getCurrentFragment().isActionModeActive()) {
            mainActivity.getCurrentFragment().finishActionMode();
        }
    }
}
