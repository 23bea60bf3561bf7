/*
 * Connector service that hands each database request to a DBConnector task run on a thread pool
 * built from the DB_REQUEST_POOL configuration. handleStart must run before any sendMessage, since
 * it creates that pool and first touches the DataSourceManager singleton; handleStop shuts both
 * down. The handler given to init is kept in a static field, so every instance shares it. The
 * two-argument sendMessage uses whichever handler was set last, or null if init was never called.
 */
package net.rim.wica.ag.services.connector.db;

import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.thread.ThreadPool;
import net.rim.wica.ag.base.thread.ThreadPoolConfiguration;
import net.rim.wica.ag.base.thread.ThreadPoolMgr;
import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.services.connector.Acknowledgable;
import net.rim.wica.ag.services.connector.Connector;
import net.rim.wica.ag.services.connector.ConnectorHandler;
import net.rim.wica.ag.services.connector.ConnectorMessage;
import net.rim.wica.ag.services.connector.ServerPrincipal;

/**
 * Asynchronous connector service for messages to the database.
 * Each request is run as a DBConnector task on the DB request thread pool.
 */
public class AsynchDBConnector extends AbstractManagedService implements Connector
{
    private static final String THREAD_POOL_CONFIG_NAME = "DB_REQUEST_POOL";    
    /**
     * Static, so an init call on any instance replaces the handler for all instances.
     */
    private static ConnectorHandler _connectorHandler = null;
    private ThreadPool _dbRequestPool;

    /**
     * Creates and starts the DB request thread pool and initializes the
     * data source manager.
     */
    protected void handleStart() throws AGException
    {
        // create the DBRequest thread pool
        ThreadPoolConfiguration inThreadPoolConfig = new ThreadPoolConfiguration(THREAD_POOL_CONFIG_NAME);
        _dbRequestPool = ThreadPoolMgr.getInstance().createThreadPool(inThreadPoolConfig);
        _dbRequestPool.start();
        
       // The returned instance is discarded; the call is made so the manager is created at
       // start-up.
       DataSourceManager.getInstance();
    }

	/**
	 * Stop method
	 */
	protected void handleStop() throws AGException
	{
		// Throws NullPointerException if handleStart never ran, since the pool is only created
		// there.
		_dbRequestPool.stop();
        DataSourceManager.getInstance().stop();
	}

    /**
     * returns the Service Name ( DBConnector  for management purpose)
     */
    protected String getServiceName()
    {
        return "DBConnector";
    }

    /**
     * unused method
     */
    public void destroy(ServerPrincipal p, Acknowledgable a)
    {
    }

    /**
     * Runs the request on the DB request pool using the handler given to init.
     */
    public void sendMessage(ServerPrincipal serverPrincipal, ConnectorMessage connectorRequestMsg)
    {    
       DBConnector dbTask = new DBConnector(serverPrincipal, connectorRequestMsg, _connectorHandler);
       // The allocator is set before allocateThread so the task runs on the DB request pool;
       // before handleStart, that pool is still null.
       dbTask.setThreadAllocator( _dbRequestPool);
       dbTask.allocateThread();
    }

    /**
     * Runs the request on the DB request pool using the given handler.
     */
    public void sendMessage(ServerPrincipal serverPrincipal, ConnectorMessage connectorRequestMsg, ConnectorHandler ch)
    {
       // Uses the caller's handler for this request only, leaving the shared handler from init
       // untouched.
       DBConnector dbTask = new DBConnector(serverPrincipal, connectorRequestMsg, ch);
       dbTask.setThreadAllocator( _dbRequestPool);
       dbTask.allocateThread();
    }

    /**
     * unused method
     */
	public void suspend(ServerPrincipal principal, Acknowledgable a)
	{
	}

    /**
     * unused method
     */
	public void resume(ServerPrincipal principal, Acknowledgable a)
	{
	}
	
	/**
	 * initialize the Handler
	 */
	public void init(ConnectorHandler ch)
	{
		_connectorHandler = ch;
	}
}
