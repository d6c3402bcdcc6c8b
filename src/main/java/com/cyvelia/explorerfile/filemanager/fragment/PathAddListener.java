package com.cyvelia.explorerfile.filemanager.fragment;

import android.text.TextUtils;

import com.cyvelia.explorerfile.filemanager.task.CreateTaskFactory;
import com.cyvelia.explorerfile.filemanager.dialog.NewFileNameDialogFragment;

/**
 * Empty names are ignored; otherwise the name goes on the shared create factory before it is
 * started, as startOperation receives only that instance.
 */
class PathAddListener implements NewFileNameDialogFragment.OnNewNameListener {
    final AbstractFileListFragment browser;

    PathAddListener(AbstractFileListFragment browser) {
        super();
        this.browser = browser;
    }

    @Override
    public void onNewName(String name) {
        if (!TextUtils.isEmpty(name)) {
            CreateTaskFactory.getInstance().setName(name);
            this.browser.startOperation(CreateTaskFactory.getInstance(), false);
        }
    }
}
