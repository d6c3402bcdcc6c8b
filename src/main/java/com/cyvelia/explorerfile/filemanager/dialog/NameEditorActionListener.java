/*
 * Lets the keyboard submit the rename dialog: pressing Enter or the IME done action calls
 * submitName, which validates the name and may dismiss the dialog.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class NameEditorActionListener implements TextView.OnEditorActionListener {
    final RenameFileDialog owner;

    NameEditorActionListener(RenameFileDialog owner) {
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // The Enter key or the IME "done" action submits the name
        if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
            this.owner.submitName();
            return true;
        }
        // Returning false for any other action leaves it to the default handling.
        return false;
    }
}
