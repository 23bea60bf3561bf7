/*
 * Keeps one process-wide registry of thread pools: a default pool built from the configuration
 * named default when the service starts, plus named pools registered through createThreadPool.
 * Callers must start a named pool themselves. getDefaultThreadPool, which Task relies on, returns
 * null until the service has started. Stopping the service stops the default pool, then every
 * registered pool in turn, and empties the registry.
 */
package net.rim.wica.ag.base.thread;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.util.AbstractManagedService;

/**
 * The ThreadPoolMgr holds the default thread pool and any additional named thread pools.
 */
public class ThreadPoolMgr
	extends AbstractManagedService 
{
	private static final String DEFAULT_THREAD_POOL_NAME = "default";	
    private static final String SERVICE_NAME = "ThreadPoolMgr";
    
    private static final ThreadPoolMgr SINGLETON = new ThreadPoolMgr();
    
    /**
     * The synchronized map makes single calls atomic. The check-then-put and the iteration below
     * also lock it explicitly, as a synchronizedMap requires for compound actions and iteration.
     */
    private Map _threadPools = Collections.synchronizedMap( new HashMap() );

    /**
     * Null until handleStart runs; handleStop needs it to be set.
     */
    private ThreadPool _defaultPool;

    /**
     * Obtains the singleton instance of this class.
     *
     * @return The singleton instance of this class.
     */
    public static ThreadPoolMgr getInstance() {
    	return SINGLETON;
    }
    
    /**
     * Creates and starts the default thread pool.
     * 
     * @see AbstractManagedService#handleStart()
     */
    public void handleStart()
    	throws AGException
    {
        _defaultPool = new ThreadPool( new ThreadPoolConfiguration( DEFAULT_THREAD_POOL_NAME ) );
        _defaultPool.start();
    }

    /**
     * Stops the default pool and all named thread pools, then forgets the named pools.
     *
     * @see AbstractManagedService#handleStop()
     */
    public void handleStop()
    	throws AGException
    {
    	// Stop the default pool
    	_defaultPool.stop();
    	
    	// Stop all pools
    	synchronized ( _threadPools ) {
            // stop all active pools
            for ( Iterator threadPoolIter = _threadPools.values().iterator(); threadPoolIter.hasNext(); ) {
    			ThreadPool tp = (ThreadPool) threadPoolIter.next();
    			// Each stop can wait up to that pool's shutdown timeout while the map lock is
    			// held, so createThreadPool calls block until all pools have stopped. Every
    			// registered pool must have been started, since ThreadPool.stop uses the executor
    			// made by start().
    			tp.stop();
    		}
    		
    		// Clear any pools that are left
			_threadPools.clear();
    	}
    }

    /**
     * Obtains the name of this service.
     *
     * @return The name of this service.
     */
    protected String getServiceName() {
		return SERVICE_NAME;
    }
    
    /**
     * Creates a new thread pool for the name given by <code>config</code>. If a thread pool with that
     * name already exists, that thread pool instance is returned instead.  A newly created pool is not
     * started by this method.
     *
     * @param config The configuration of the thread pool, whose name is used as the key.
     *
     * @return The existing or newly created ThreadPool instance.
     */
    public ThreadPool createThreadPool( ThreadPoolConfiguration config ) {
    	ThreadPool threadPool;
    	
    	synchronized ( _threadPools ) {
    	    String name = config.getThreadPoolName();
    	    
    		// Return the ThreadPool if it already exists
    		if ( _threadPools.containsKey( name ) ) {
    			// An existing pool is returned as is, and the configuration passed in is ignored.
    			threadPool = (ThreadPool) _threadPools.get( name );
    		} else {
    			// Need to create a pool
    			threadPool = new ThreadPool( config );
    			
    			// Put new pool into pools Map
                _threadPools.put( name, threadPool );
    		}
    	}
    	
		return threadPool;
    }
    
    /**
     * Returns the ThreadPool instance, if any, registered under the specified name.
     *
     * @param name The thread pool name.
     *
     * @return The requested ThreadPool instance, or null, if it doesn't exist.
     */
    public ThreadPool getThreadPool( String name ) {
    	return (ThreadPool) _threadPools.get( name );
    }
    
    /**
     * Returns the default ThreadPool, created when this service is started.
     *
     * @return The default ThreadPool instance. 
     */
    public ThreadPool getDefaultThreadPool() {
        return _defaultPool;
    }

    /**
     * Removes the ThreadPool instance, if any, registered under the specified name.  The pool
     * is not stopped.
     *
     * @param name The name of the thread pool to remove.
     */
    public void removeThreadPool( String name ) {
    	// A removed pool is no longer stopped by handleStop.
    	_threadPools.remove( name );
    }

    /**
     * Returns a collection of the named thread pools in this ThreadPoolMgr. This does not include
     * the default pool.
     *
     * @return An unmodifiable collection of the named thread pools.  May be empty.
     */
    public Collection getThreadPools() {
    	// The view is live, reflecting later additions and removals, but it cannot be used to
    	// change the registry.
    	return Collections.unmodifiableCollection( _threadPools.values() );
    }    

    /**
     * The constructor is private, so SINGLETON is the only instance.
     */
    private ThreadPoolMgr() {
    }
}
