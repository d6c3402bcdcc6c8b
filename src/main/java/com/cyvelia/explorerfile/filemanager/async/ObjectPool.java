/*
 * Reuses instances through a thread-safe queue: obtain polls a pooled one or builds a new one with
 * createItem, release queues it again, and destroyAll hands each queued instance to destroyItem,
 * then empties the queue.
 */
package com.cyvelia.explorerfile.filemanager.async;

import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class ObjectPool<T> {
    private ConcurrentLinkedQueue<T> pool;

    public ObjectPool() {
        pool = new ConcurrentLinkedQueue<>();
    }

    public T obtain() {
        T instance = pool.poll();
        if (instance == null) {
            instance = createItem();
        }
        return instance;
    }

    public void release(T instance) {
        // ConcurrentLinkedQueue.offer throws on null, so a null instance is ignored instead.
        if (instance != null) {
            pool.offer(instance);
        }
    }

    public void destroyAll() {
        for(T instance : pool) {
            destroyItem(instance);
        }
        pool.clear();
    }

    protected abstract void destroyItem(T item);
    protected abstract T createItem();
}
