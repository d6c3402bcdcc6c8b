/*
 * Wraps each pool thread's body so the thread first sets its Android priority from its factory's
 * Priority and then runs the work the pool gave it.
 */
package com.cyvelia.explorerfile.filemanager.async;

class PriorityRunnable implements Runnable {
    final TaskExecutors.PriorityThreadFactory threadFactory;
    final Runnable runnable;
    PriorityRunnable(TaskExecutors.PriorityThreadFactory threadFactory, Runnable runnable) {
        this.threadFactory = threadFactory;
        this.runnable = runnable;
    }
    @Override
    public void run() {
        android.os.Process.setThreadPriority(threadFactory.priority.getValue());
        runnable.run();
    }
}
