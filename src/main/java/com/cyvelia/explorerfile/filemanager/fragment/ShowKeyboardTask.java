/*
 * Posted task that asks the input method manager to show the soft keyboard for the stored view
 * with SHOW_IMPLICIT.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardTask implements Runnable {
    final SearchFocusListener focusListener;
    final InputMethodManager manager;
    final View view;


    ShowKeyboardTask(SearchFocusListener holder, InputMethodManager manager, View view) {
        focusListener = holder;
        this.manager = manager;
        this.view = view;
    }

    @Override
    public void run() {
        this.manager.showSoftInput(this.view, InputMethodManager.SHOW_IMPLICIT);
    }
}
