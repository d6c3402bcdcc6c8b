/*
 * Submits the compress dialog when the keyboard sends Enter or the Done action, so the name can be
 * confirmed without tapping OK.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class CompressNameEditorActionListener implements TextView.OnEditorActionListener {
    final CompressFileDialog owner;

    CompressNameEditorActionListener(CompressFileDialog owner) {
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // IME actions can arrive with a null event, which is why the null check comes before the
        // key-code read. Returning true marks the action as consumed.
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                || actionId == EditorInfo.IME_ACTION_DONE) {
            owner.submit();
            handled = true;
        }
        return handled;
    }
}
