/*
 * Stands in for the outside thread library (net.rim.mustang.thread), which cannot be had: a small
 * working replacement written from its callers in this project.
 */
package net.rim.mustang.thread;

/**
 * Thrown when a task cannot be given a thread: the task queue is full or the allocator destroyed.
 */
public class ThreadAllocationException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param cause the underlying failure
     */
    public ThreadAllocationException(Throwable cause)
    {
        super(cause);
    }
}
