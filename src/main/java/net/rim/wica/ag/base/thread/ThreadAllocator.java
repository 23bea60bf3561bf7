package net.rim.wica.ag.base.thread;

/**
 * Simple interface used by clients to allocate a new thread of execution from a thread
 * allocation source, such as a thread pool.
 */
public interface ThreadAllocator
{    
    /**
     * Allocates a thread for the specified <code>task</code> with the specified task priority. Depending 
     * on the ThreadAllocator implementation, the task will be assigned a thread immediately, will be assigned a 
     * thread at a later time, or will never be assigned a thread. When the task is assigned a thread, it is
     * executed.
     * 
     * @param task The task to run.
     * @param priority The priority of the task.
     */
    public abstract void allocateThread( Runnable task, int priority );
    
    /**
     * Allocates a thread for the specified <code>task</code>. Depending on the ThreadAllocator implementation, 
     * the task will be assigned a thread immediately, will be assigned a thread at a later time, or will never be 
     * assigned a thread. When the task is assigned a thread, it is executed.
     * 
     * @param task The task to run.
     */
    public abstract void allocateThread( Runnable task );

    /**
     * Indicates whether this ThreadAllocator has used all the threads that it can, or has tasks queued
     * that are waiting for a thread to become available.
     * 
     * @return true if this allocator is exhausted.
     */
    public boolean isThreadPoolExhaused();

    /**
     * Waits for all threads to finish processing tasks, up to the specified <code>timeout</code> 
     * time in milliseconds.
     * 
     * @param timeout Maximum time in milliseconds to wait for all threads to finish processing tasks.
     * 
     * @throws InterruptedException If the wait was interrupted or timed out.
     */
    public abstract void joinAllThreads( long timeout )
    	throws InterruptedException;
}
