package com.cyvelia.explorerfile.filemanager.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.a.p;
import android.view.inputmethod.InputMethodManager;

class DialogShowListener implements DialogInterface.OnShowListener {
    final NewFileNameDialogFragment fragment;
    final p dialog;

    DialogShowListener(NewFileNameDialogFragment fragment, p dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        ((InputMethodManager) fragment.n().getSystemService(Context.INPUT_METHOD_SERVICE)).
            showSoftInput(fragment.nameInput, 0);
        dialog.a(
            DialogInterface.BUTTON_POSITIVE)
            .setOnClickListener(new DialogShowClickListener(this));
    }
}
