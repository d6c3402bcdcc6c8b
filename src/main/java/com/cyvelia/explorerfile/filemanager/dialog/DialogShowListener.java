/*
 * When the name dialog appears, opens the soft keyboard for its name field and replaces the
 * positive button's click handler, so a tap calls submit instead of the default close.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.InputMethodManager;

class DialogShowListener implements DialogInterface.OnShowListener {
    final NewFileNameDialogFragment fragment;
    final AlertDialog dialog;

    DialogShowListener(NewFileNameDialogFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        ((InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).
            showSoftInput(fragment.nameInput, 0);
        // Done in onShow because the AlertDialog button is only available once the dialog has been
        // shown.
        dialog.getButton(
            DialogInterface.BUTTON_POSITIVE)
            .setOnClickListener(new DialogShowClickListener(this));
    }
}
