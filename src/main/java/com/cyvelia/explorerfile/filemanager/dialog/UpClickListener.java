package com.cyvelia.explorerfile.filemanager.dialog;

import android.view.View;

import com.cyvelia.explorerfile.filemanager.LocationType;

class UpClickListener implements View.OnClickListener {
    final ChoosePathDialog owner;

    UpClickListener(ChoosePathDialog dialog) {
        owner = dialog;
    }

    public void onClick(View view) {
        // Go up one folder unless already at the location's root; otherwise return to the location list
        if (owner.currentFile != null && owner.pathType.getRootPath() != null && !owner.pathType.getRootPath().equals(owner.currentFile.getPath())) {
            owner.openPath(owner.currentFile.getParentPath());
        } else {
            // Also taken when nothing is listed or the location has no root path. Confirm is
            // disabled because no folder is selected.
            owner.switchPathType(LocationType.LOCAL, 0);
            owner.updateConfirmButton(null);
        }
    }
}
