/*
 * Wraps a queued task so that when it ends, even by throwing, its serial executor starts the next
 * task; this chaining keeps each serial executor's tasks running one at a time.
 */
package com.cyvelia.explorerfile.filemanager.async;

class SerialRunnable implements Runnable {
    final TaskExecutors.SerialExecutor serialExecutor;
    final Runnable runnable;

    SerialRunnable(TaskExecutors.SerialExecutor serialExecutor, Runnable runnable) {
        this.serialExecutor = serialExecutor;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            this.runnable.run();
        } finally {
            this.serialExecutor.scheduleNext();
        }
    }
}
