package com.cyvelia.explorerfile.filemanager.dialog;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.InputMethodManager;

/**
 * Runs after show, when the positive button can be fetched and its default handler replaced.
 */
class DialogShowListener2 implements DialogInterface.OnShowListener {
    final AlertDialog dialog;
    final RenameFileDialog fragment;

    DialogShowListener2(RenameFileDialog fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        ((InputMethodManager) this.fragment.getActivity().getSystemService("input_method")).showSoftInput(this.fragment.nameInput, 0);
        // Replace the positive button's handler so the dialog stays open on invalid input
        this.dialog.getButton(-1).setOnClickListener(new SubmitClickListener(this));
    }
}
