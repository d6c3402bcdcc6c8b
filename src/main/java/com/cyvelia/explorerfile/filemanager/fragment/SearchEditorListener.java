/*
 * Runs a file search when the search field's keyboard search action is submitted. A non-empty
 * query is stored and searched. The field is then cleared, the search action view collapsed and
 * the soft keyboard hidden.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class SearchEditorListener implements TextView.OnEditorActionListener {
    final AbstractFileListFragment browser;

    SearchEditorListener(AbstractFileListFragment browser) {
        super();
        this.browser = browser;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled;
        // Every action but search returns false and is left to default handling.
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                String input = this.browser.searchEditText.getText().toString();
                // An empty query starts no search, but it still clears the field, collapses the
                // search view and hides the keyboard.
                if (!(input == null || (input.isEmpty()))) {
                    this.browser.setSearchQuery(input);
                    // startSearch reads the field again instead of using input; the field is only
                    // cleared in the next step, so both hold the same text.
                    this.browser.startSearch(this.browser.searchEditText.getText().toString());
                }
                this.browser.searchEditText.setText("");
                this.browser.searchMenuItem.collapseActionView();
                ((InputMethodManager) this.browser.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Returning true marks the search action as consumed.
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }
}
