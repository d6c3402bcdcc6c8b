/*
 * Handles clicks on the bottom action buttons of AppTabsFragment by comparing the clicked view
 * with its backup, uninstall and properties buttons. Each button acts on the checked apps of the
 * current page and then ends action mode.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.view.View;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.apps.AppEntry;

import java.util.List;

class BottomMenuClickListener
    implements android.view.View.OnClickListener
{

    BottomMenuClickListener(AppTabsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        if(view == fragment.backupButton)
        {
            AnalyticsTracker.getInstance().event("menu_bottom", "app_backup").send();
            (fragment.new BackupAppsTask(fragment.getCurrentPage().getCheckedItems())).execute();
            fragment.finishActionMode();
        } else
        if(view == fragment.uninstallButton)
        {
            AnalyticsTracker.getInstance().event("menu_bottom", "app_uninstall_").send();
            List<AppEntry> list = fragment.getCurrentPage().getCheckedItems();
            fragment.uninstallApps(list);
            fragment.finishActionMode();
        } else
        if(view == fragment.propertiesButton)
        {
            AnalyticsTracker.getInstance().event("menu_bottom", "app_properties").send();
            List<AppEntry> checkedApps = fragment.getCurrentPage().getCheckedItems();
            // Properties shows only the first checked app; when nothing is checked nothing happens
            // and action mode stays open.
            if(checkedApps != null && !checkedApps.isEmpty())
            {
                fragment.showAppInfo(checkedApps.get(0));
                fragment.finishActionMode();
            }
        }
    }

    final AppTabsFragment fragment;
}
