/*
 * Stands in for the outside thread library (net.rim.mustang.thread), which cannot be had: a small
 * working replacement written from its callers in this project.
 */
package net.rim.mustang.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * Runs tasks on a fixed pool of threads with a bounded queue of waiting tasks.
 */
public class ThreadAllocator
{
    private final ExecutorService _executor;

    ThreadAllocator(ExecutorService executor)
    {
        _executor = executor;
    }

    /**
     * Runs the task on a pool thread as soon as one is free.
     * 
     * @param task the task
     * @throws ThreadAllocationException if the task queue is full or the allocator destroyed
     */
    public void allocateThread(Runnable task) throws ThreadAllocationException
    {
        try
        {
            _executor.execute(task);
        }
        catch (RejectedExecutionException e)
        {
            throw new ThreadAllocationException(e);
        }
    }

    /**
     * Lets the tasks already given run to their end and takes no more.
     */
    public void destroy()
    {
        _executor.shutdown();
    }
}
