/*
 * Shows the soft keyboard when a view handled by AppTabsFragment gains focus and hides it when
 * focus is lost, and does nothing once the fragment has no activity.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class AppSearchFocusListener
    implements android.view.View.OnFocusChangeListener
{

    AppSearchFocusListener(AppTabsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
        if(fragment.getActivity() == null)
            return;
        InputMethodManager imm = (InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(hasFocus)
        {
            // Posting delays showSoftInput until the view's message queue runs it, which is after
            // this focus callback has returned.
            view.post(new ShowKeyboardRunnable(this, imm, view));
        } else
        {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    final AppTabsFragment fragment;
}
