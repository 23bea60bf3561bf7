/*
 * Forwards every thread request to another ThreadAllocator. allocateThreadImpl passes the
 * PrioritizedTask it is given to the wrapped allocator's single-argument allocateThread, and
 * exhaustion is read straight from the wrapped allocator.
 */
package net.rim.wica.ag.base.thread;

/**
 * Simple {@link ThreadAllocator} intended to wrap an existing {@link ThreadAllocator}
 * instance.  Its only function is to delegate a new thread request to its wrapped allocator. 
 */
public class ThreadAllocatorWrapper
	extends AbstractThreadAllocator
{
	private ThreadAllocator _threadAllocator;
	
	/**
	 * Creates a new instance, delegating to the {@link ThreadAllocator} passed in as an argument.
	 * 
	 * @param threadAllocator The thread allocator source of all threads for this thread allocator.
	 */
	public ThreadAllocatorWrapper( ThreadAllocator threadAllocator ) {
		_threadAllocator = threadAllocator;
	}
	
	/**
	 * @see AbstractThreadAllocator#allocateThreadImpl(PrioritizedTask)
	 */
	protected void allocateThreadImpl(PrioritizedTask task) {
		// The wrapped allocator receives no separate priority argument here.
		_threadAllocator.allocateThread( task );
	}

	/**
	 * @see ThreadAllocator#isThreadPoolExhaused()
	 */
	public boolean isThreadPoolExhaused() {
		return _threadAllocator.isThreadPoolExhaused();
	}

	/**
	 * @see AbstractThreadAllocator#getMaxThreadCount()
	 */
	protected int getMaxThreadCount()
	{
		return 0;
	}
}
