package com.cyvelia.explorerfile.filemanager.fragment;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Deferred keyboard show for one view.
 */
class ShowKeyboardRunnable
    implements Runnable
{

    ShowKeyboardRunnable(SearchFocusListener2 searchfocuslistener2, InputMethodManager inputmethodmanager, View view)
    {
        focusListener = searchfocuslistener2;
        manager = inputmethodmanager;
        this.view = view;
    }

    @Override
    public void run()
    {
        // Flag 1 is SHOW_IMPLICIT.
        manager.showSoftInput(view, 1);
    }

    final SearchFocusListener2 focusListener;
    final InputMethodManager manager;
    final View view;
}
