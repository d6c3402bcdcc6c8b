/*
 * Asks for the soft keyboard for a view when run; AppSearchFocusListener posts it when focus is
 * gained.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable
    implements Runnable
{

    ShowKeyboardRunnable(AppSearchFocusListener focusListener, InputMethodManager manager, View view)
    {
        this.focusListener = focusListener;
        this.manager = manager;
        this.view = view;
    }

    @Override
    public void run()
    {
        // SHOW_IMPLICIT marks the request as not explicitly made by the user, so the system may
        // decline to show the keyboard.
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    final AppSearchFocusListener focusListener;
    final InputMethodManager manager;
    final View view;
}
