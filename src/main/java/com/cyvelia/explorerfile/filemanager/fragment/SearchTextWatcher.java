/*
 * Refilters the AppTabsFragment app list on every edit of the search text.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.text.Editable;

class SearchTextWatcher
    implements android.text.TextWatcher
{

    SearchTextWatcher(AppTabsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count)
    {
        // Receives the whole current text, so an empty string is passed when the field is cleared.
        fragment.filterApps(text.toString());
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
    }

    final AppTabsFragment fragment;
}
