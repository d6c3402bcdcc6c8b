/*
 * Completion listener that reloads the current listing when an operation succeeds. A failure or
 * cancellation is passed, with its message and error, to onPasteFinished.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import com.cyvelia.explorerfile.filemanager.task.OperationLauncher;

class OperationResultHandlerB implements OperationLauncher.OnFinishedListener {
    final AbstractFileListFragment fragment;

    OperationResultHandlerB(AbstractFileListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onFinished(OperationLauncher.Result result, String message, String error) {
        switch (result) {
            case FAILURE:
            case CANCELLED:
                this.fragment.onPasteFinished(result, message, error);
                break;
            // Success skips onPasteFinished, so this listener reports nothing for it.
            case SUCCESS:
                this.fragment.reloadCurrent();
                break;
        }
    }
}
