package com.cyvelia.explorerfile.filemanager.dialog;

import android.view.KeyEvent;
import android.widget.TextView;

class NameEditorActionListener implements TextView.OnEditorActionListener {
    final RenameFileDialog owner;

    NameEditorActionListener(RenameFileDialog owner) {
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Enter key (66) or IME "done" action (6) submits the name
        if ((keyEvent != null && keyEvent.getKeyCode() == 66) || actionId == 6) {
            this.owner.submitName();
            // Returning true consumes the action, so nothing else handles the same Enter or done
            // event.
            return true;
        }
        return false;
    }
}
