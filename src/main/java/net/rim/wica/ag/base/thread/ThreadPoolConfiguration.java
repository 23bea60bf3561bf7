/*
 * Holds the size and timing settings for one named thread pool and fills them from configuration
 * when constructed. Each value is read under the key pool name + '.' + parameter, for example
 * default.max_size for the pool named default, falling back to the DEFAULT_ constants. Setters
 * change only this object. ThreadPool reads the sizes and keep-alive once in start() and the
 * shutdown timeout on each stop(), and a later load() replaces any values that were set.
 */
package net.rim.wica.ag.base.thread;

import net.rim.wica.ag.base.config.ConfigManagerUtil;

/**
 * Provides a configuration for a thread pool implementation, loaded from the configuration
 * properties named after the thread pool.
 */
public class ThreadPoolConfiguration 
{
    /** Delimiter between the pool name and the property name */
    public static final String PARM_PART_DELIM = ".";
    /** Thread pool maximum threshhold */
    public static final String PARM_THREAD_POOL_MAX_SIZE =  "max_size";
    /** Thread pool minimum threshhold */
    public static final String PARM_THREAD_POOL_MIN_SIZE =  "min_size";
    /** Amount of ms to wait for the pool to finish when stopping */
    public static final String PARM_SHUTDOWN_TIMEOUT =      "shutdown_to";
    /** Amount of ms that an idle thread is kept alive */
    public static final String PARM_THREAD_KEEP_ALIVE =     "keep_alive";
    
    /** Default ThreadPool configuration parameters */
    public static final int DEFAULT_POOL_MAX_SIZE = 8;
    public static final int DEFAULT_POOL_MIN_SIZE = 4;
    /**
     * 30000 ms, so stop() waits up to 30 seconds before forcing a shutdown.
     */
    public static final long DEFAULT_SHUTDOWN_TIMEOUT = 30000;
    /**
     * 120000 ms, or two minutes of idleness before a surplus thread ends.
     */
    public static final long DEFAULT_THREAD_KEEP_ALIVE = 120000;
    
    /** Minimum pool maximum size */
    public static final int MIN_POOL_MAX_SIZE = 1;

    /**
     * These initializers are replaced by load() before the constructor returns; the defaults reach
     * the fields through load's fallback arguments.
     */
    private int _maxPoolSize = DEFAULT_POOL_MAX_SIZE;
    private int _minPoolSize = DEFAULT_POOL_MIN_SIZE;
    private long _shutdownTimeout = DEFAULT_SHUTDOWN_TIMEOUT;
    private long _threadKeepAlive = DEFAULT_THREAD_KEEP_ALIVE;
    /**
     * The name is the prefix for every property key and the base of thread names. A null name
     * yields keys such as null.max_size through string concatenation.
     */
    private String _threadPoolName;

    /**
     * Creates the <code>ThreadPool</code> configuration and loads its properties.
     * 
     * @param threadPoolName The name of the pool, used to name the threads when they are created.
     */
    public ThreadPoolConfiguration( String threadPoolName ) {
    	// The name must be set before load(), because every key is built from it.
    	_threadPoolName = threadPoolName;
    	
    	load();
    }

    /**
     * Returns the name of this ThreadPool.
     *
     * @return The name of this ThreadPool
     */
    public String getThreadPoolName() {
        return _threadPoolName;
    }

     /**
     * Returns the maximum number of threads for this ThreadPool.
     *
     * @return The maximum number of threads for this ThreadPool
     */
    public int getMaxThreadPoolSize() {
        return _maxPoolSize;
    }
   
    /**
     * Sets the maximum number of threads for this ThreadPool.
     *
     * @param maxThreadPoolSize Maximum number of threads for this ThreadPool
     */
    public void setMaxThreadPoolSize( int maxThreadPoolSize ) {
        // Takes effect for a ThreadPool only if set before that pool's start().
        _maxPoolSize = maxThreadPoolSize;
    }

    /**
     * Gets the minimum number of threads to be used by this ThreadPool.
     *
     * @return The minimum number of threads to be used by this ThreadPool.
     */
    public int getMinThreadPoolSize() {
        return _minPoolSize;
    }
    
    /**
     * Sets the minimum number of threads for this ThreadPool.
     *
     * @param minThreadPoolSize Minimum number of threads for this ThreadPool
     */
    public void setMinThreadPoolSize( int minThreadPoolSize ) {
        _minPoolSize = minThreadPoolSize;
    }
	
    /**
     * Gets the time to wait for the pool to finish when stopping, in milliseconds.
     *
     * @return The milliseconds to wait when stopping.
     */
	public long getShutdownTimeout() {
		return _shutdownTimeout;
	}

    /**
	 * Sets the time to wait for the pool to finish when stopping, in milliseconds.
	 *
	 * @param shutdownTimeout Milliseconds to wait when stopping.
	 */
	public void setShutdownTimeout( long shutdownTimeout ) {
		// ThreadPool.stop() reads this at call time, so it can still be changed while the pool
		// runs.
		_shutdownTimeout = shutdownTimeout;
	}

	/**
     * Gets the amount of time idle threads are kept alive, in milliseconds.
     *
     * @return The milliseconds idle threads are kept alive.
     */
	public long getThreadKeepAlive() {
		return _threadKeepAlive;
	}

	/**
	 * Sets the amount of time idle threads are kept alive, in milliseconds.
	 *
	 * @param threadKeepAlive The amount of time in milliseconds an idle thread is kept alive.
	 */
	public void setThreadKeepAlive( long threadKeepAlive ) {
		// Like the sizes, this is read only when the pool starts.
		_threadKeepAlive = threadKeepAlive;
	}

    /**
     * Loads the thread pool configuration properties.
     */
    public void load() {
        // Keys are looked up against ThreadPool.class for every pool, so pools are told apart only
        // by the name prefix.
        Class klass = ThreadPool.class;
        
        _minPoolSize = ConfigManagerUtil.getPropertyAsInt( klass, ( _threadPoolName + PARM_PART_DELIM + PARM_THREAD_POOL_MIN_SIZE ), 
            DEFAULT_POOL_MIN_SIZE, 0, Integer.MAX_VALUE );
        _maxPoolSize = ConfigManagerUtil.getPropertyAsInt( klass, ( _threadPoolName + PARM_PART_DELIM + PARM_THREAD_POOL_MAX_SIZE ), 
            DEFAULT_POOL_MAX_SIZE, 0, Integer.MAX_VALUE );

        _shutdownTimeout = ConfigManagerUtil.getPropertyAsLong( klass, ( _threadPoolName + PARM_PART_DELIM + PARM_SHUTDOWN_TIMEOUT ), 
            DEFAULT_SHUTDOWN_TIMEOUT, 0L, Long.MAX_VALUE );
        _threadKeepAlive = ConfigManagerUtil.getPropertyAsLong( klass, ( _threadPoolName + PARM_PART_DELIM + PARM_THREAD_KEEP_ALIVE ), 
            DEFAULT_THREAD_KEEP_ALIVE, 0L, Long.MAX_VALUE );
    }
}
