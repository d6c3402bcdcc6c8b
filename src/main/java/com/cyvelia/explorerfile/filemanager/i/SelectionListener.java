/*
 * Callbacks for a list of app entries: reporting the current selection, opening or showing one
 * entry, preparing a menu and animating paste buttons.
 */
package com.cyvelia.explorerfile.filemanager.i;

import android.view.Menu;

import com.cyvelia.explorerfile.filemanager.apps.AppEntry;

import java.util.List;

public interface SelectionListener {
    public void onItemsSelected(List<AppEntry> items);

    public void openApp(AppEntry item);

    public void showAppProperties(AppEntry item);

    public void prepareMenu(Menu menu);

    public void animatePasteButtons();
}
