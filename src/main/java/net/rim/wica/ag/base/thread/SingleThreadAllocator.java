/*
 * Queues Runnables by priority inside one TaskContainer and runs them one at a time on a worker
 * taken from getThreadAllocator(). allocateThread(task, priority) enqueues the task and then calls
 * the inherited allocateThread(). That call's flag lets only one worker exist at once, and the
 * worker calls hasMoreTasks and runNextTask until the queue drains or the container is cancelled.
 * Subclasses supply getLogger.
 */
package net.rim.wica.ag.base.thread;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.util.PriorityQueue;

/**
 * A single thread implementation of {@link ThreadAllocator}.  This implementation maintains
 * a queue of {@link java.lang.Runnable} that are run whenever a thread is allocated.
 */
public abstract class SingleThreadAllocator 
	extends TaskContainer
	implements ThreadAllocator 
{
	/**
	 * Holds tasks waiting for this container's worker, each entered with the priority given to
	 * allocateThread; runNextTask takes one per call.
	 */
	private PriorityQueue _tasks = new PriorityQueue( PrioritizedTask.PRIORITY_COUNT );
	
	/**
	 * Resets any state associated with this instance.  Queued tasks are dropped.
	 */
	public void reset() {
		if ( _tasks.size() > 0 ) {
			// Log a warning that we are dropping queued tasks
			if ( getLogger().isWarnEnabled() ) {
				LogMessage logMsg = 
						LogUtil.createLogMessage( ErrorCode.THREAD_COMPONENT_NAME, ErrorCode.THREAD_DROPPING_TASKS );
				logMsg.addParm( ErrorCode.PARM_TASK_CONTAINER, this );

				getLogger().warn( logMsg );
			}
			
			// A worker already running sees the empty queue at its next hasMoreTasks check and
			// stops.
			_tasks.clear();
		}
	}
	
	/**
	 * Runs the next queued task.  
	 */
	protected void runNextTask() {
		Runnable nextTask = (Runnable) _tasks.dequeue();
		
		if ( nextTask != null ) {
			try {
				nextTask.run();
			} catch ( NullPointerException npt ) {
				// Logged as the task's own failure; the queue goes on with the next task.
				LogMessage logMsg = 
						LogUtil.createLogMessage( ErrorCode.THREAD_COMPONENT_NAME, ErrorCode.THREAD_INTERNAL_ERROR );
				logMsg.addParm( ErrorCode.PARM_TASK_CONTAINER, this );

				getLogger().error( logMsg, npt );
			}
			
			return;
		}
		
		// Log the warning that no tasks were available to run
		if ( getLogger().isWarnEnabled() ) {
			LogMessage logMsg = 
					LogUtil.createLogMessage( ErrorCode.THREAD_COMPONENT_NAME, ErrorCode.THREAD_NO_TASKS );
			logMsg.addParm( ErrorCode.PARM_TASK_CONTAINER, this );

			getLogger().warn( logMsg );
		}
	}
	
	/**
	 * @see TaskContainer#hasMoreTasks()
	 */
	protected boolean hasMoreTasks() {
		return _tasks.size() > 0;
	}

	/**
	 * @see ThreadAllocator#allocateThread(Runnable, int)
	 */
	public void allocateThread( Runnable task, int priority ) {
		// The task is enqueued before the inherited call checks cancellation, so on a cancelled
		// instance it stays queued while this method throws IllegalStateException.
		_tasks.enqueue( task, priority );
		
		allocateThread();
	}
	
	/**
	 * @see ThreadAllocator#allocateThread(Runnable)
	 */
	public void allocateThread( Runnable task ) {
		allocateThread( task, PrioritizedTask.DEFAULT_PRIORITY );
	}
	
	/**
	 * @see ThreadAllocator#isThreadPoolExhaused()
	 */
	public boolean isThreadPoolExhaused() {
		// This reports exhaustion whenever anything is queued here. A TaskContainer that allocates
		// from this instance therefore releases its thread after each full batch while work waits.
		return ( _tasks.size() > 0 ) || getThreadAllocator().isThreadPoolExhaused();
	}
	
	/**
	 * @see ThreadAllocator#joinAllThreads(long)
	 */
	public void joinAllThreads( long timeout )
		throws InterruptedException
	{
		throw new UnsupportedOperationException();
	}
}
