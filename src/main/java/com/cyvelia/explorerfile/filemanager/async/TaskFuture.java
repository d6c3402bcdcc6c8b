/*
 * Serves as the done hook of the FutureTask that runs a TaskWorker: when the worker never started,
 * it posts a result itself so the task still reaches finish, and a failure inside doInBackground
 * is rethrown unchecked with its original cause.
 */
package com.cyvelia.explorerfile.filemanager.async;

import android.util.Log;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

class TaskFuture<Params, Result> extends FutureTask<Result> {
	
    final PriorityAsyncTask task;

    TaskFuture(PriorityAsyncTask task, PriorityAsyncTask.WorkerCallable<Params, Result> worker) {
        super(worker);
        this.task = task;
    }

    @Override
    @SuppressWarnings("unchecked")
	protected void done() {
        try {
			// get returns without waiting here, since done runs only after the future has
			// completed.
			task.postResultIfNotInvoked(get());
        } catch (InterruptedException interruptedException) {
            Log.w("PriorityAsyncTask", interruptedException);
        } catch (ExecutionException executionException) {
            throw new RuntimeException("An error occured while executing doInBackground()",
                    executionException.getCause());
        } catch (CancellationException cancellationException) {
            // A task cancelled before its worker ran posts null, which finish passes to
            // onCancelled.
            this.task.postResultIfNotInvoked(null);
        }
    }
}
