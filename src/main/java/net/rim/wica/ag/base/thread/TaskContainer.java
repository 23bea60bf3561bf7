/*
 * Drives a subclass-supplied set of tasks on at most one borrowed thread at a time. allocateThread
 * flips _threadAllocated from false to true, and only the winner submits a worker, by default this
 * object. run() then executes batches of getTaskBatchSize tasks through hasMoreTasks and
 * runNextTask. It keeps the thread for another batch only after a full batch and while the
 * allocator is not exhausted. When it stops, it clears the flag and reallocates if work remains.
 */
package net.rim.wica.ag.base.thread;

import java.util.concurrent.atomic.AtomicBoolean;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;

import org.apache.commons.logging.Log;

/**
 * A task which holds a set of tasks internally and runs them on threads obtained from its
 * thread allocator.  At most one thread is allocated to the container at a time.  Each time
 * the thread runs, up to a batch of tasks is performed.
 * <p>
 * If <em>keepThreadIfAvailable</em> is set and a full batch was run, the same thread keeps
 * running further batches as long as the parent thread allocator is not exhausted.  When the
 * thread is released and tasks remain, a new thread is allocated.
 */
public abstract class TaskContainer extends Task {
    /** 
     * Default number of tasks to run in a batch.
     */
    public static final int DEFAULT_BATCH_SIZE = 1;
    
	private final AtomicBoolean _threadAllocated;
	private final AtomicBoolean _isCancelled;
	private final boolean _keepThreadIfAvailable;
	
	/**
	 * Creates a new task container that keeps its thread while the parent allocator
	 * is not exhausted.
	 */
	public TaskContainer() {
		this( true );
	}
	
	/**
	 * Protected constructor intended to set whether the thread is kept between batches.
	 * 
	 * @param keepThreadIfAvailable When set, indicates that this container should keep running
	 *      batches on the same thread while the parent thread allocator is not exhausted.
	 */
	protected TaskContainer( boolean keepThreadIfAvailable ) {
		_keepThreadIfAvailable = keepThreadIfAvailable;
		
		_threadAllocated = new AtomicBoolean( false );
		_isCancelled = new AtomicBoolean( false );
	}
	
	/**
	 * @see Task#allocateThread()
	 */
	public void allocateThread() {
		assertNotCancelled();
		
		// Concurrent callers race here: one submits the worker and the rest return at once. The
		// rest rely on the running worker, or on its final recheck, to pick up their tasks.
		if ( _threadAllocated.compareAndSet( false, true ) ) {
			getThreadAllocator().allocateThread( createWorker(), getPriority() );
		}
	}
	
	/**
	 * Returns true if a thread is currently allocated for this task.
	 * 
	 * @return true if this task has a thread allocated.
	 */
	public boolean isThreadAllocated() {
		return _threadAllocated.get();
	}
	
	/**
	 * Cancel this task so that it is no longer run.  No further tasks are run and any
	 * currently running task is allowed to finish.
	 */
	public void cancel() {
		// Cancelling only sets the flag. The run loop stops before its next task, queued tasks are
		// kept, and later allocateThread calls throw.
		_isCancelled.set( true );
	}
	
	/**
	 * Returns true if this task has been tagged with the "is cancelled" flag.
	 * 
	 * @return true if this task is cancelled.
	 */
	public boolean isCancelled() {
		return _isCancelled.get();
	}
	
	/**
	 * @see Task#run()
	 */
	public void run() {
		try {
			ThreadAllocator threadAllocator = getThreadAllocator();
			int covered = 0;

			// The batch size must be positive. With 0, the inner loop runs nothing yet covered
			// equals maxRunCount, so the outer loop repeats until the allocator is exhausted. With
			// the default of 1, each pass runs one task and continues while the parent still has
			// capacity.
			int maxRunCount = getTaskBatchSize();
			
			// Keep running full batches while the thread may be kept
			do {
				covered = 0;
				
				// Cancellation and the task supply are checked before each task, so a batch can
				// end early. With batch size 3 and two queued tasks, covered ends at 2 and the
				// outer loop exits.
				for ( int i = 0; ( i < maxRunCount ) && ( !_isCancelled.get() ) && hasMoreTasks(); i++ ) {
					// Run the next task
					runNextTask();
					
					// Count the tasks run in this batch
					covered++;
				}
			} while ( ( covered == maxRunCount ) && _keepThreadIfAvailable && !threadAllocator.isThreadPoolExhaused() );	
			
			// Another thread can now be allocated
			_threadAllocated.set( false );	
			
			// Allocate more threads if there are tasks left
			if ( hasMoreTasks() ) {
				// The flag is cleared before this recheck, so a task added while the worker was
				// finishing still gets a thread even though its own allocateThread lost the race.
				// If the container was cancelled meanwhile, this call throws
				// IllegalStateException, which lands in the catch below.
				allocateThread();
			}
		} catch ( Throwable t ) {
			// Any throwable from a task or a subclass hook ends this run. The flag is cleared but
			// no new worker is requested, so remaining tasks wait for the next allocateThread
			// call.
			LogMessage logMsg = 
					LogUtil.createLogMessage( ErrorCode.THREAD_COMPONENT_NAME, ErrorCode.THREAD_INTERNAL_ERROR );
			logMsg.addParm( ErrorCode.PARM_TASK_CONTAINER, this );
			
			getLogger().error( logMsg, t );
		
			// Make sure we reset for another allocation anyway
			_threadAllocated.set( false );
		}
	}
	
	/** 
	 * Asserts that this TaskContainer has not been cancelled by calling the cancel() method.
	 */
	protected void assertNotCancelled() {
		if ( _isCancelled.get() ) {
			throw new IllegalStateException( "Cancelled" );
		}
	}

	/**
	 * Obtains the object to be run as a worker.  Subclasses may override this method to 
	 * perform additional setup before allocating the job to the allocator.
	 * 
	 * @return The object to be run as a worker.
	 */
	protected Runnable createWorker() {
		// Returning this makes the allocator call run() on this container. Any override must still
		// lead to run(), since only run() clears the allocation flag.
		return this;
	}

	/**
	 * Return the number of tasks to run on the same thread in one batch.
	 * 
	 * @return A positive value giving the number of tasks to run.  Subclasses may override
	 *      this method if a different batch size is desired.  Returns
	 *      {@link #DEFAULT_BATCH_SIZE} by default.
	 */
	protected int getTaskBatchSize() {
		return DEFAULT_BATCH_SIZE;
	}
	
	/**
	 * Callback for subclasses to determine if there are additional tasks to perform.
	 * 
	 * @return true if there are more tasks to run.
	 */
	protected abstract boolean hasMoreTasks();
	
	/**
	 * Performs the next task in the queue.
	 */
	protected abstract void runNextTask();
	
	/**
	 * Returns the Logger instance to use for logging.
	 * 
	 * @return The Logger instance to use for this class.
	 */
	protected abstract Log getLogger();
}
