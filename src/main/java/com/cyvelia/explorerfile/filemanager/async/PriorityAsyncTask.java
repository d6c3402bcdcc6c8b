/*
 * Runs one piece of background work on a pool thread at a chosen thread priority and reports back
 * through a shared handler, in the style of AsyncTask. executeOnExecutor moves the task from
 * PENDING to RUNNING, calls onPreExecute on the caller's thread and hands a FutureTask wrapping a
 * TaskWorker to an executor; the worker runs doInBackground and posts the result. Progress and the
 * result travel as handler messages, where finish calls onCancelled or onPostExecute and marks the
 * task FINISHED. A task object can run only once.
 */
package com.cyvelia.explorerfile.filemanager.async;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PriorityAsyncTask <Params, Progress, Result> implements Cancelable {
    /**
     * Built without a Looper argument, the handler binds to the looper of whichever thread first
     * loads this class; that thread must have a looper, and every callback runs there.
     */
    private static final InternalHandler sHandler = new InternalHandler();

    /**
     * Priorities with the value passed to {@link android.os.Process#setThreadPriority(int)}.
     */
    public enum Priority {
        /**
         * Lower numbers mean higher priority on Android's scale, so HIGHER is favoured most and
         * IMAGE_LOADER least.
         */
        HIGHER(4),
        HIGH(6),
        NORMAL(7),
        LOW(8),
        IMAGE_LOADER(10);

        private int value;
        Priority(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }
    public enum Status {
        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that {@link PriorityAsyncTask#doInBackground(Object...)} has finished.
         */
        FINISHED,
    }

    /**
     * Set by TaskWorker as soon as call begins; from then on the worker posts its own result, so
     * TaskFuture's done hook must not post a second one.
     */
    final AtomicBoolean taskInvoked = new AtomicBoolean();

    private final PriorityAsyncTask.Priority priority;
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private volatile Status status = Status.PENDING;

    private final FutureTask<Result> future;
    private final PriorityAsyncTask.WorkerCallable<Params, Result> worker;

    public PriorityAsyncTask(PriorityAsyncTask.Priority priority) {
        this.priority = priority;
        // The future wraps the worker, so a cancel reaches both the running work and the done
        // hook.
        this.worker = new TaskWorker<>(this, priority);
        this.future = new TaskFuture<>(this, worker);
    }

    void postResultIfNotInvoked(Result result) {
        // False only if the worker never started, for example when the task was cancelled while
        // still queued, so this result, null in that case, is the only one posted.
        final boolean wasTaskInvoked = this.taskInvoked.get();
        if (!wasTaskInvoked) {
            this.postResult(result);
        }
    }

    Result postResult(Result result) {
        // Code 1 marks a final result for InternalHandler; the value is also returned so the
        // worker can pass it on as the future's value.
        sHandler.obtainMessage(1, new AsyncTaskResult<>(this, result))
                .sendToTarget();
        return result;
    }

    /**
     * Returns the current status of this task.
     *
     * @return The current status.
     */
    public final Status getStatus() {
        return this.status;
    }

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled(Result result) {
        this.onCancelled();
    }

    protected void onCancelled() {
    }

    protected abstract Result doInBackground(Params... params);

    @Override
    public final boolean isCancelled() {
        return this.cancelled.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set first, so finish picks onCancelled even when the work has already
        // completed and future.cancel returns false.
        this.cancelled.set(true);
        return this.future.cancel(mayInterruptIfRunning);
    }

    public final boolean cancel() {
        return this.cancel(false);
    }

    public final Result get() throws InterruptedException, ExecutionException {
        return this.future.get();
    }

    public final PriorityAsyncTask<Params, Progress, Result> execute(Params... params) {
        // Tasks of one priority run one after another through that priority's serial executor,
        // while executeParallel shares the priority's thread pool.
        return executeOnExecutor(TaskExecutors.getSerialExecutor(priority), params);
    }

    public final PriorityAsyncTask<Params, Progress, Result> executeParallel(Params... params) {
        return executeOnExecutor(TaskExecutors.getThreadPoolExecutor(priority), params);
    }

    public final PriorityAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec,
                                                                              Params... params) {
        // Only a PENDING task may start; a second call throws whether the first run is still going
        // or finished.
        if (this.status != Status.PENDING) {
            switch (this.status) {
                case RUNNING:
                    throw new IllegalStateException(
                            "Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException(
                            "Cannot execute task: the task has already "
                                    + "been executed (a task can be executed only once)");
				default:
					break;
            }
        }

        this.status = Status.RUNNING;
        // onPreExecute runs on the calling thread before the work is queued.
        this.onPreExecute();
        // Params must be stored before execute hands the future to a thread, because the worker
        // reads them when call runs.
        this.worker.params = params;
        exec.execute(this.future);
        return this;
    }

    protected final void publishProgress(Progress... values) {
        // Code 2 carries progress values; once the task is cancelled, updates are dropped.
        if (!this.isCancelled()) {
            sHandler.obtainMessage(2, new PriorityAsyncTask.AsyncTaskResult<>(this, values))
                    .sendToTarget();
        }
    }

    private void finish(Result result) {
        // Which callback runs depends on the cancel flag when the message is handled, not when the
        // work ended.
        if (this.isCancelled()) {
            this.onCancelled(result);
        } else {
            this.onPostExecute(result);
        }

        this.status = Status.FINISHED;
    }

    private static class InternalHandler extends Handler {
        private InternalHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            PriorityAsyncTask.AsyncTaskResult<Object> result = (PriorityAsyncTask.AsyncTaskResult<Object>) msg.obj;
            // Code 1 finishes the task with the single result in data[0]; code 2 forwards the
            // whole progress array.
            switch (msg.what) {
                case 1:
                    result.task.finish(result.data[0]);
                    break;
                case 2:
                    result.task.onProgressUpdate(result.data);
                    break;
            }

        }
    }

    abstract static class WorkerCallable<Params, Result> implements Callable<Result> {
        Params[] params;
        WorkerCallable() {
        }
    }

    /**
     * Pairs a task with varargs data, so one message object can carry either a single result or a
     * progress array.
     */
    @SuppressWarnings("unchecked")
    private static class AsyncTaskResult<Data> {
        final PriorityAsyncTask task;
        final Data[] data;

        AsyncTaskResult(PriorityAsyncTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }
}
