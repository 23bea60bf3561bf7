/*
 * Runs submitted tasks on a util.concurrent PooledExecutor whose queue is a PriorityChannel, with
 * sizes and timings taken from a ThreadPoolConfiguration. start() must run before anything else,
 * because it creates the executor that allocation, stop, getCurrentPoolSize and every log message
 * use. Tasks arrive through allocateThreadImpl and go to execute; tasks the executor refuses are
 * logged and dropped by a blocked-execution handler. stop() lets queued work finish, waits, and
 * forces termination if needed.
 */
package net.rim.wica.ag.base.thread;

import EDU.oswego.cs.dl.util.concurrent.Channel;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedInt;
import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;

import org.apache.commons.logging.Log;

/**
 * Manages a thread pool of tasks to run, queued on a priority channel.
 */
public class ThreadPool 
	extends AbstractThreadAllocator
{
	private static final Log LOGGER = LogFactory.getLog( ThreadPool.class );
	
    private ThreadPoolConfiguration _config;
    private PooledExecutor _pool;

    /**
     * Creates the new instance of this ThreadPool.
     */
    public ThreadPool( ThreadPoolConfiguration config ) {
        _config = config;
    }
    
	/**
     * Gets the configuration for this instance.
     *
     * @return This ThreadPool's configuration.
     */
    public ThreadPoolConfiguration getConfiguration() {
        return _config;
    }

    /**
     * Creates and configures the underlying pool.
     */
    public void start() {
        // Create the pool on a priority channel
    	Channel taskQueue = new PriorityChannel( PrioritizedTask.PRIORITY_COUNT );
    	// Once the minimum number of threads is running, the executor hands further tasks to this
    	// channel, where they wait for a free thread.
    	_pool = new PooledExecutor( taskQueue );
    	
    	// Configure the pool size
        _pool.setMaximumPoolSize( _config.getMaxThreadPoolSize() );
        _pool.setMinimumPoolSize( _config.getMinThreadPoolSize() );
        // Threads above the minimum end after staying idle this many milliseconds, 120000 by
        // default.
        _pool.setKeepAliveTime( _config.getThreadKeepAlive() );
        
        // Configure how threads are created, naming the thread appropriately
        _pool.setThreadFactory( new DefaultThreadFactory() );
    
        // Log a fatal error when execution is blocked
        _pool.setBlockedExecutionHandler( new AllocateThreadBlockedHandler() );
        
    	if ( LOGGER.isDebugEnabled() ) {
    	    LOGGER.debug( createLogMesage( ErrorCode.THREAD_POOL_STARTED ) );
        }
    }

    /**
     * Stop the Thread Pool and allow currently queued tasks to finish, waiting up to the
     * shutdown timeout given by {@link ThreadPoolConfiguration#getShutdownTimeout()}.
     */
    public void stop() {
    	// The timeout is read from the configuration on each call, so a setShutdownTimeout made
    	// before stopping takes effect.
    	stop( _config.getShutdownTimeout() );
    }
    
    /**
     * Stop the Thread Pool and allow currently queued tasks to finish.  This will wait up to
     * <code>timeout</code> milliseconds before forcing a shutdown.
     * 
     * @param timeout The maximum time, in milliseconds, to wait before forcing a shutdown.
     */
    public void stop( long timeout ) {
    	// The debug flag is cached so the start and end messages of one stop are either both
    	// logged or both skipped.
    	boolean isDebugEnabled = LOGGER.isDebugEnabled();

    	if ( isDebugEnabled ) {
    	    LOGGER.debug( createLogMesage( ErrorCode.THREAD_POOL_STOPPING_GRACEFULLY ) );
        }

        // One handler serves both shutdown calls. Any execute arriving afterwards is logged as an
        // error and not run.
        PooledExecutor.BlockedExecutionHandler shutdownHandler = new AllocateThreadShutdownHandler();
        // Tasks already queued still run; new ones are refused.
        _pool.shutdownAfterProcessingCurrentlyQueuedTasks( shutdownHandler );
        
        try {
        	// An interruption or time-out of the wait falls through to the forced-shutdown check
        	// below.
        	joinAllThreads( timeout );
        } catch ( InterruptedException iex ) {
        } finally {
        	// If the pool still hasn't shut down, force a shutdown
        	if ( !_pool.isTerminatedAfterShutdown() ) {
        	    // This is reached when the wait ended before every thread had terminated;
        	    // shutdownNow interrupts the remaining threads.
        	    _pool.shutdownNow( shutdownHandler );
            }
        }

        if ( isDebugEnabled ) {
            LOGGER.debug( createLogMesage( ErrorCode.THREAD_POOL_STOPPED ) );     
        }
    }

    /**
     * Returns the current pool size.
     *
     * @return The current thread pool size
     */
    public int getCurrentPoolSize() {
        return _pool.getPoolSize();
    }

	/**
	 * @see AbstractThreadAllocator#allocateThreadImpl(PrioritizedTask)
	 */
	protected void allocateThreadImpl( PrioritizedTask task ) {
		try {
		    // execute can block and be interrupted. The task is then logged and not run, and the
		    // caller is not told.
		    _pool.execute( task );
        } catch ( InterruptedException iex ) {
            LOGGER.error( createLogMesage( ErrorCode.THREAD_ALLOCATE_ERROR, iex ) );
        }
	}

	/**
	 * @see AbstractThreadAllocator#getMaxThreadCount()
     */
	protected int getMaxThreadCount() {
		return _config.getMaxThreadPoolSize();
	}

    private LogMessage createLogMesage( ErrorCode eventCode ) {
        return createLogMesage( eventCode, null );
    }
    
    private LogMessage createLogMesage( ErrorCode eventCode, Throwable error ) {
        LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.THREAD_COMPONENT_NAME, eventCode );
        logMsg.addParm( ErrorCode.PARM_NAME, _config.getThreadPoolName() );
        logMsg.addParm( ErrorCode.PARM_SIZE, _pool.getPoolSize() );
        
        if ( error != null ) {
            logMsg.addException( error );
        }
        
        return logMsg;
    }
    
	/**
	 * ThreadFactory that names each thread after the pool with a sequence number.
	 */
    class DefaultThreadFactory
        implements ThreadFactory {
    	private SynchronizedInt _threadCount = new SynchronizedInt( 0 );
    
    	public Thread newThread( Runnable target ) {
    		// increment returns the new value, so subtracting one numbers threads from zero. For
    		// example, the first two threads of the pool named default are default:0 and
    		// default:1.
    		int threadID = _threadCount.increment() - 1;
    		
    		return new Thread( target, _config.getThreadPoolName() + ":" + threadID );
    	}
    }
	
    /**
     * Handles requests that are blocked by logging a fatal error.
     */
    class AllocateThreadBlockedHandler
        implements PooledExecutor.BlockedExecutionHandler {
        /** 
         * @see PooledExecutor.BlockedExecutionHandler#blockedAction(java.lang.Runnable)
         */
        public boolean blockedAction( Runnable runnable )
            throws InterruptedException {
    		LogMessage logMsg = createLogMesage( ErrorCode.THREAD_POOL_BLOCKED );
    		logMsg.addParm( ErrorCode.PARM_TASK_CONTAINER, runnable );
    		
    		LOGGER.fatal( logMsg );
    		// Returning true tells the executor the request has been handled, so execute returns
    		// and the task is dropped after the fatal log.
    		return true;
        }
    }
    
    /**
     * Handles executions that are blocked after the pool is stopped.
     */
    class AllocateThreadShutdownHandler
        implements PooledExecutor.BlockedExecutionHandler {
    	/** 
         * @see PooledExecutor.BlockedExecutionHandler#blockedAction(java.lang.Runnable)
         */
        public boolean blockedAction( Runnable runnable )
            throws InterruptedException {
            LogMessage logMsg = createLogMesage( ErrorCode.THREAD_ALLOCATE_FAIL_POOL_STOPPED );
            logMsg.addParm( ErrorCode.PARM_TASK_CONTAINER, runnable );

            LOGGER.error( logMsg );
            // Same drop-after-logging contract, used once stop has begun.
            return true;
        }
    }
}
