/*
 * Wraps an optional Runnable with a priority and submits itself to a ThreadAllocator.
 * allocateThread reads the current priority and hands this object to getThreadAllocator(), which
 * by default is the default pool of the ThreadPoolMgr singleton. That pool is set only by the
 * manager's handleStart, so the manager must be started first. The allocator later calls run(),
 * which forwards to the wrapped Runnable.
 */
package net.rim.wica.ag.base.thread;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * This defines a single Runnable task with a priority that can be scheduled on a
 * {@link ThreadAllocator}.
 */
public class Task
	implements Runnable
{
	private Runnable _task;
	/**
	 * The priority is atomic so that a setPriority on one thread is seen by allocateThread on
	 * another. Only the value read at allocation time is used.
	 */
	private AtomicInteger _priority;
	
	/**
	 * Creates a task that has no initial task set to perform.  In this case, a subclass of
	 * <code>Task</code> would typically override the <code>run()</code> method.
	 */
	public Task() {
		this( null );
	}
	
	/**
	 * Creates a task with the specified {@link Runnable} run when the task is allocated to
	 * a thread.
	 * 
	 * @param task The Runnable to perform
	 */
	public Task( Runnable task ) {
		_task = task;
		_priority = new AtomicInteger( 0 );
	}
	
	/**
	 * Sets the priority of this task.  The priority is passed to the thread allocator when
	 * a thread is allocated.  The default priority is zero.
	 * 
	 * @param priority The new priority of this Task.
	 */
	public void setPriority( int priority ) {
		_priority.set( priority );
	}
	
	/**
	 * Gets the priority of this task.
	 *
	 * @return The priority of this Task.
	 */
	public int getPriority() {
		return _priority.get();
	}
	
	/**
	 * Called by clients to allocate a thread to run this task.
	 * 
	 * @see ThreadAllocator#allocateThread(Runnable, int)
	 */
	public void allocateThread() {
		getThreadAllocator().allocateThread( this, _priority.get() );
	}

	/**
	 * @see Runnable#run()
	 */
	public void run() {
		// A Task built without a Runnable does nothing unless a subclass overrides run().
		if ( _task == null ) {
			return;
		}
		_task.run();
	}
	
	/** 
	 * Called by {@link #allocateThread()} to determine the {@link ThreadAllocator} used to
	 * schedule allocation of a thread for this instance.  Subclasses of {@link Task} may
	 * override this method to change the thread allocator to use.
	 * 
	 * @return The ThreadAllocator used by this instance; the default thread pool by default.
	 */
	protected ThreadAllocator getThreadAllocator() {
		return ThreadPoolMgr.getInstance().getDefaultThreadPool();
	}  
}
