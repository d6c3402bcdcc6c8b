package com.cyvelia.explorerfile.filemanager.fragment;

import android.text.Editable;

class SearchTextWatcher
    implements android.text.TextWatcher
{

    SearchTextWatcher(AppTabsFragment apptabsfragment)
    {
        fragment = apptabsfragment;
    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    @Override
    public void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
        // Filters on every change, including when the text becomes empty.
        fragment.filterApps(charsequence.toString());
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
    }

    final AppTabsFragment fragment;
}
