/*
 * Submits the new-name fragment when the user presses Enter or the keyboard's Done action, and
 * returns whether it did so.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {
    final NewFileNameDialogFragment fragment;

    EditorActionListener(NewFileNameDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean handled = true;
        // An Enter key event counts even when actionId is not DONE; with a null event, only
        // actionId decides.
        if (keyEvent == null || keyEvent.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
            if (actionId != EditorInfo.IME_ACTION_DONE) {
                handled = false;
            }
        }

        if (handled) {
            fragment.submit();
        }

        return handled;
    }
}
