package com.cyvelia.explorerfile.filemanager.task;

/**
 * Base of the launchers: each one holds the arguments of its next operation and the listener
 * told when that operation ends, and builds the operation that CommandService runs.
 */
public abstract class OperationLauncher {
    private OnFinishedListener listener;

    public void setListener(OnFinishedListener listener) {
        this.listener = listener;
    }

    public OnFinishedListener getListener() {
        return listener;
    }

    public abstract BaseOperation createOperation();

    /**
     * Told once when an operation ends, with its result, the message for the user and any error
     * details.
     */
    public interface OnFinishedListener {
        void onFinished(Result result, String message, String error);
    }

    public enum Result {
        SUCCESS,
        FAILURE,
        CANCELLED,
        UNDEFINED
    }
}
