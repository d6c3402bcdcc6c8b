/*
 * Builds, once per process, a ThreadPoolExecutor for every Priority and a SerialExecutor for all
 * of them except IMAGE_LOADER, and hands them out by priority. A serial executor keeps its own
 * queue and passes one task at a time to the pool of its priority; each SerialRunnable asks for
 * the next when it finishes. Pool threads come from PriorityThreadFactory, which names them and
 * sets their priority when they start.
 */
package com.cyvelia.explorerfile.filemanager.async;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutors {
    /**
     * On an 8-core device the general pools keep 9 core threads and can grow to 17.
     */
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    private static final int corePoolSize = cpuCount + 1;
    private static final int maxPoolSize = cpuCount * 2 + 1;

    private static HashMap<PriorityAsyncTask.Priority, ThreadPoolExecutor> threadPoolExecutors
            = new HashMap<PriorityAsyncTask.Priority, ThreadPoolExecutor>();
    private static HashMap<PriorityAsyncTask.Priority, SerialExecutor> serialExecutors
            = new HashMap<PriorityAsyncTask.Priority, SerialExecutor>();

    static {
        // Each general pool queues up to 128 waiting tasks; ThreadPoolExecutor adds threads beyond
        // the core count only once that queue is full, and rejects work when it is at max threads
        // with a full queue.
        createThreadPool(PriorityAsyncTask.Priority.HIGHER, corePoolSize, maxPoolSize, 128);
        createThreadPool(PriorityAsyncTask.Priority.HIGH, corePoolSize, maxPoolSize, 128);
        createThreadPool(PriorityAsyncTask.Priority.NORMAL, corePoolSize, maxPoolSize, 128);
        createThreadPool(PriorityAsyncTask.Priority.LOW, corePoolSize, maxPoolSize, 128);
        // Image loading keeps exactly 3 threads, with a queue of one million, so extra work waits
        // in the queue instead of adding threads.
        createThreadPool(PriorityAsyncTask.Priority.IMAGE_LOADER, 3, 3, 1000000);

        createSerialExecutor(PriorityAsyncTask.Priority.HIGHER);
        createSerialExecutor(PriorityAsyncTask.Priority.HIGH);
        createSerialExecutor(PriorityAsyncTask.Priority.NORMAL);
        createSerialExecutor(PriorityAsyncTask.Priority.LOW);
    }

   private static void createThreadPool(PriorityAsyncTask.Priority priority, int core, int max, int queue) {
        // Threads above the core count stop after 1 second without work.
        threadPoolExecutors.put(priority, new ThreadPoolExecutor(
                core,
                max,
                1,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(queue),
                new PriorityThreadFactory(priority)
        ));
    }

    private static void createSerialExecutor(PriorityAsyncTask.Priority priority) {
        serialExecutors.put(priority, new SerialExecutor(priority));
    }


    public static Executor getSerialExecutor(PriorityAsyncTask.Priority priority) {
        return serialExecutors.get(priority);
    }

    public static Executor getThreadPoolExecutor(PriorityAsyncTask.Priority priority) {
        return threadPoolExecutors.get(priority);
    }

    public static Executor getImageLoaderExecutor() {
        return threadPoolExecutors.get(PriorityAsyncTask.Priority.IMAGE_LOADER);
    }


    /**
     * tasks and active are touched only inside the synchronized methods, so the executor's monitor
     * guards them.
     */
    static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
        Runnable active;

        // Priority assigned to SerialAsyncTask
        PriorityAsyncTask.Priority priority;

        public SerialExecutor(PriorityAsyncTask.Priority priority) {
            this.priority = priority;
        }

        @Override
        public synchronized void execute(Runnable r) {
            tasks.offer(new SerialRunnable(this, r));
            // Only a task entering an idle executor starts at once; later ones wait until the
            // running task's SerialRunnable calls scheduleNext.
            if (active == null) {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext() {
            // active becomes null when the queue is empty, so the next execute starts its task
            // right away.
            if ((active = tasks.poll()) != null) {
                getThreadPoolExecutor(priority).execute(active);
            }
        }
    }

    static class PriorityThreadFactory implements ThreadFactory {
        /**
         * Starts at 1 and counts up with each thread, giving every thread of this factory a
         * distinct name.
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        PriorityAsyncTask.Priority priority;

        public PriorityThreadFactory(PriorityAsyncTask.Priority priority) {
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Requests a 256 KB stack (reading an APK's manifest needs more than 32 KB), and the
            // thread sets its priority on start through PriorityRunnable.
            return new Thread(null, new PriorityRunnable(this, r),
                    "TaskExecutor P[" + priority.name() + "] #" + threadNumber.getAndIncrement(),
                    256 * 1024);
        }
    }
}
