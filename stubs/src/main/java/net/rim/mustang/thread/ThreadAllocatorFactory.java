/*
 * Stands in for the outside thread library (net.rim.mustang.thread), which cannot be had: a small
 * working replacement written from its callers in this project.
 */
package net.rim.mustang.thread;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates thread allocators.
 */
public class ThreadAllocatorFactory
{
    private ThreadAllocatorFactory()
    {
    }

    /**
     * @param numThreads the number of pool threads
     * @param taskQueueSize the number of tasks that may wait for a thread
     * @param name names the pool's threads
     * @return a new allocator
     */
    public static ThreadAllocator createThreadAllocator(int numThreads, int taskQueueSize, String name)
    {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(numThreads, numThreads, 60,
            TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(taskQueueSize), createThreadFactory(name));
        executor.allowCoreThreadTimeOut(true);
        return new ThreadAllocator(executor);
    }

    /**
     * @param name names the threads
     * @return a factory of daemon threads named name-1, name-2, ...
     */
    public static ThreadFactory createThreadFactory(final String name)
    {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory()
        {
            public Thread newThread(Runnable r)
            {
                Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
    }
}
