package com.cyvelia.explorerfile.filemanager.fragment;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows the keyboard when the search field gains focus and hides it when focus leaves.
 */
class SearchFocusListener2
    implements android.view.View.OnFocusChangeListener
{

    SearchFocusListener2(AppTabsFragment apptabsfragment)
    {
        fragment = apptabsfragment;
    }

    @Override
    public void onFocusChange(View view, boolean flag)
    {
        if(fragment.getActivity() == null)
            return;
        InputMethodManager inputmethodmanager = (InputMethodManager)fragment.getActivity().getSystemService("input_method");
        if(flag)
        {
            // Posted, so the show runs after the focus change finishes.
            view.post(new ShowKeyboardRunnable(this, inputmethodmanager, view));
        } else
        {
            // Flag 2 is HIDE_NOT_ALWAYS.
            inputmethodmanager.hideSoftInputFromWindow(view.getWindowToken(), 2);
        }
    }

    final AppTabsFragment fragment;
}
