/*
 * Routes a positive-button tap of the new-name dialog to NewFileNameDialogFragment.submit, through
 * the owning DialogShowListener.
 */
package com.cyvelia.explorerfile.filemanager.dialog;

import android.view.View;

class DialogShowClickListener implements View.OnClickListener {
    final DialogShowListener parent;

    DialogShowClickListener(DialogShowListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View view) {
        parent.fragment.submit();
    }
}
