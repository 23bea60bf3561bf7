/*
 * A singleton service that brings up and tears down shared base services in a fixed order.
 * handleStart runs configuration, error, JDBC and scheduler setup only once per JVM, guarded by a
 * static flag. JDBC failure handling, networking, the thread pool and file transfer are
 * initialized or started on every start. handleStop stops file transfer, the scheduler and the
 * thread pool, and handleDestroy shuts logging down last.
 */
package net.rim.wica.ag.base;

import net.rim.wica.ag.base.config.ConfigManager;
import net.rim.wica.ag.base.error.ErrorManager;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.file.FileTransferUtil;
import net.rim.wica.ag.base.jdbc.JdbcFailureManager;
import net.rim.wica.ag.base.jdbc.JdbcManager;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.thread.Scheduler;
import net.rim.wica.ag.base.thread.ThreadPoolMgr;
import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.base.util.NetworkMgr;

/**
 * BaseMgr provides the singleton manager for managing the lifecycle of
 * the following base capabilities: ConfigManager, JdbcManager,
 * ThreadPoolMgr, ErrorManager, and FileTransferUtil.
 * 
 */
public class BaseMgr extends AbstractManagedService
{
    //
    // ===========================================================================
    // Private Constants
    // ===========================================================================
    //
    private static BaseMgr _instance = new BaseMgr();
    private static final String SERVICE_NAME = "BaseManager";

    /**
     * Static and never reset, so a stop followed by another start skips the first four init calls.
     */
    private static boolean _initialized = false;
    //
    // ===========================================================================
    // Public Methods
    // ===========================================================================
    //
    
    public static BaseMgr getInstance()
    {
        return _instance;
    }
    
    //
    // ===========================================================================
    // Protected Methods
    // ===========================================================================
    //    
    
    /**
     * Starts BaseMgr and its various base capabilities.
     * 
     * @throws AGException if any capability fails to start
     * 
     */
    @Override
    protected void handleStart() throws AGException
    {
        if(!_initialized){
            ConfigManager.getInstance().init();
            ErrorManager.getInstance().init();
            JdbcManager.getInstance().init();
            Scheduler.init();
            _initialized = true;
        }

        // These run on every start, including a start that follows handleStop.
        JdbcFailureManager.getInstance().init();
        NetworkMgr.getInstance().init();
        ThreadPoolMgr.getInstance().start();
        FileTransferUtil.getInstance().start();
    }

    /**
     * Stops any running capability associated with the BaseMgr.
     * 
     * @throws AGException if any capability should fail to stop
     * 
     */
    @Override
    protected void handleStop() throws AGException
    {
        // File transfer, started last, is stopped first.
        FileTransferUtil.getInstance().stop();
        Scheduler.stop();
        ThreadPoolMgr.getInstance().stop();
    }
    
    /**
     * Perform any destroy required by a managed service.  Shuts down logging.
     * 
     */
    @Override
    public void handleDestroy() throws AGException
    {
        // Logging is shut down in destroy rather than in stop, so log output stays available while
        // handleStop runs.
        LogFactory.shutdown();
    }
    
    @Override
    protected String getServiceName()
    {
        return SERVICE_NAME;
    }
}
