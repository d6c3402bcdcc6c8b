/*
 * Relays tab selection changes to the main activity by the tab's tag, passing 0 when a tab is
 * selected and 4 when it is unselected; reselection does nothing.
 */
package com.cyvelia.explorerfile.filemanager.activity;

import android.support.design.widget.TabLayout;

class TabSelectedListener implements TabLayout.OnTabSelectedListener {
    final MainActivity mainActivity;

    TabSelectedListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Every tab must carry a tag, because toString on a null tag throws.
        String tag = tab.getTag().toString();
        mainActivity.onTabEvent(tag, 0);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        String tag = tab.getTag().toString();
        mainActivity.onTabEvent(tag, 4);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
