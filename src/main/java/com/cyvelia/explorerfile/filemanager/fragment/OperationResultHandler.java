/*
 * Completion listener that chains a follow-up to a finished operation. On success it runs the
 * stored ExtractCallback's onReady; failure and cancellation go to the fragment's onPasteFinished
 * with the message and error.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import com.cyvelia.explorerfile.filemanager.task.OperationLauncher;

class OperationResultHandler implements OperationLauncher.OnFinishedListener {
    final AbstractFileListFragment fragment;
    final AbstractFileListFragment.ExtractCallback callback;


    OperationResultHandler(AbstractFileListFragment fragment, AbstractFileListFragment.ExtractCallback callback) {
        super();
        this.fragment = fragment;
        this.callback = callback;
    }


    @Override
    public void onFinished(OperationLauncher.Result result, String message, String error) {
        switch (result) {
            case FAILURE:
            case CANCELLED:
                fragment.onPasteFinished(result, message, error);
                break;
            // On success onPasteFinished is not called, so the callback is the only follow-up.
            case SUCCESS:
                callback.onReady();
                break;
        }
    }
}
