/*
 * Runs once the rename dialog is on screen: opens the soft keyboard on the name field and swaps
 * the OK button's handler for a SubmitClickListener.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.InputMethodManager;

class RenameDialogShowListener implements DialogInterface.OnShowListener {
    final AlertDialog dialog;
    final RenameFileDialog fragment;

    RenameDialogShowListener(RenameFileDialog fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    /**
     * This must run in onShow because AlertDialog.getButton returns the button only after the
     * dialog has been created, and showing it triggers that creation.
     */
    @Override
    public void onShow(DialogInterface dialogInterface) {
        ((InputMethodManager) this.fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.fragment.nameInput, 0);
        // Replace the positive button's handler so the dialog stays open on invalid input
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new SubmitClickListener(this));
    }
}
