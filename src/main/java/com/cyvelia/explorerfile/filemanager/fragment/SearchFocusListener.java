/*
 * Shows the soft keyboard when the search field gains focus and hides it when focus leaves.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SearchFocusListener implements View.OnFocusChangeListener {
    final AbstractFileListFragment browser;

    SearchFocusListener(AbstractFileListFragment browser) {
        super();
        this.browser = browser;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Nothing happens once the fragment has no activity, because the input method service is
        // fetched through it.
        if (this.browser.getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) this.browser.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (hasFocus) {
                // Showing is posted to the view's queue through ShowKeyboardTask, so it runs after
                // the current focus change is handled. Hiding happens at once.
                v.post(new ShowKeyboardTask(this, imm, v));
            } else {
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
