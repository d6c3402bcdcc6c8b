/*
 * Callable that the task's FutureTask runs on a pool thread: it marks the task as started, applies
 * the priority to the current thread, runs doInBackground with the stored params and posts the
 * result.
 */
package com.cyvelia.explorerfile.filemanager.async;

class TaskWorker<Params, Result> extends PriorityAsyncTask.WorkerCallable<Params, Result>  {

    final PriorityAsyncTask task;

    final PriorityAsyncTask.Priority priority;

    TaskWorker(PriorityAsyncTask task, PriorityAsyncTask.Priority priority) {
        this.task = task;
        this.priority = priority;
    }

    @Override
    @SuppressWarnings("unchecked")
	public Result call() {
        this.task.taskInvoked.set(true);
        android.os.Process.setThreadPriority(this.priority.getValue());

        Result result = (Result) this.task.doInBackground(this.params);
        return (Result) this.task.postResult(result);
    }
}
