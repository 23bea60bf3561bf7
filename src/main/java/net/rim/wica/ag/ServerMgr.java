/*
 * Drives the lifecycle of the three managed service layers as a singleton state machine. start
 * brings the layers up in index order, stop takes them down in reverse order and records the stop,
 * and destroy releases them in reverse order. Transitions run under this object's monitor, while
 * the current State sits in an AtomicReference so isRunning and getState can read it without
 * locking. Start time, stop time and stop reason are kept in run.properties in the config folder,
 * and on the next start a run with no recorded stop is logged as a forced shutdown.
 * ServerShutdownReason labels each stop and marks which stops count as crashes.
 */
package net.rim.wica.ag;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import net.rim.wica.ag.application.ApplicationMgr;
import net.rim.wica.ag.application.admin.proxy.LogProxy;
import net.rim.wica.ag.base.BaseMgr;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.error.ErrorManager;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.AGLog;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.util.ManagedService;
import net.rim.wica.ag.services.ServiceMgr;
import net.rim.wica.ag.services.statistics.StatisticsServiceFactory;

import org.apache.commons.logging.Log;

/**
 * Implementation for the AG Server. Implemented as a singleton, this is the starting point
 * of every Access Gateway (AG) service. This class implements an abstraction for an underneath ManagedServiceLayers.
 * This class performs the start, stop, and destroy services for every classes that implement the ManagedService
 * interface.
 */
public class ServerMgr
{
    private static final String PRODUCT_NAME = "BlackBerry MDS Services";

    private static final String DIVIDE_LINE = "-----------------------------------------------------------------------";
    private static final String OS_SETTINGS = "Operating System settings";

    /**
     * Each start overwrites this file with only the start time, and a completed stop appends the
     * stop time and reason. At the next start the stop entries are therefore present only if the
     * previous run got through handleStop.
     */
    private static final String RUN_FILE = "run.properties";
    private static final String SERVER_START_TIME_PROPERTY = "ServerStartTime";
    private static final String SERVER_STOP_TIME_PROPERTY = "ServerStopTime";
    private static final String SERVER_STOP_REASON_PROPERTY = "ServerStopReason";

    /**
     * Names of system properties; the config directory property is also read by ProcessMgr.
     */
    public static final String SERVER_CONFIG_DIR = "SERVER_CONFIG_DIR";
    public static final String SERVER_DATA_DIR = "SERVER_DATA_DIR";
    public static final String SERVER_LIB_DIR = "SERVER_LIB_DIR";

    private static final Log _logger = LogFactory.getLog(ServerMgr.class);

    private static final ServerMgr _instance = new ServerMgr();

    /**
     * Transitions: STOPPED to STARTING to STARTED (or back to STOPPED if start fails), STARTED to
     * STOPPING to STOPPED, and STOPPED to DESTROYING to DESTROYED. There is no way out of
     * DESTROYED.
     */
    public static enum State
    {
        STOPPED, STARTING, STARTED, STOPPING, DESTROYING, DESTROYED;
    }

    /**
     * Fixed layer order: index 0 starts first and stops last.
     */
    public static final ManagedServiceLayers SERVICES = new ManagedServiceLayers();

    /**
     * Sentinel values until the first start records a time or loadLastServerStopProperties reads
     * one.
     */
    private long _serverStartTime = Long.MAX_VALUE;
    private long _lastServerStopTime = Long.MIN_VALUE;
    private String _lastServerStopReason = null;

    private String _configPath;
    private AtomicReference<State> _state = new AtomicReference<State>(State.STOPPED);

    public static ServerMgr getInstance()
    {
        return _instance;
    }

    public void setTestingMode()
    {
    }

    public synchronized long getServerStartTime()
    {
        return _serverStartTime;
    }

    public synchronized long getLastServerStopTime()
    {
        return _lastServerStopTime;
    }

    public synchronized String getLastServerStopReason()
    {
        return _lastServerStopReason;
    }

    /**
     * Instantiate ServerMgr, and set the config directory.
     */
    private ServerMgr()
    {
        _configPath = System.getProperty(SERVER_CONFIG_DIR);

        if (_configPath == null || _configPath.length() == 0)
            _configPath = "config";
    }

    public boolean isRunning()
    {
        // True only after every layer has started; false during STARTING, so callers never see a
        // half-started server as running.
        return _state.get() == State.STARTED;
    }

    public State getState()
    {
        return _state.get();
    }

    public synchronized void start() throws AGException
    {
        State state = _state.get();

        // Calling start when already STARTED does nothing. From STOPPING, DESTROYING or DESTROYED
        // it throws, so a destroyed server cannot be restarted.
        if (state == State.STOPPED)
        {
            _state.set(State.STARTING);
            try
            {
                handleStart();
                _state.set(State.STARTED);
            }
            catch (RuntimeException e)
            {
                // Returns to STOPPED so that start may be called again.
                _state.set(State.STOPPED);
                throw e;
            }
            catch (AGException e)
            {
                _state.set(State.STOPPED);
                throw e;
            }
        }
        else if (state != State.STARTED)
            throw new IllegalStateException();
    }

    public void stop() throws AGException
    {
        // UNKNOWN is not a crash reason, and its id is recorded in run.properties like any other.
        stop(ServerShutdownReason.UNKNOWN);
    }

    /*
     * Set the server state to "STOPPING".
     * Call the function to handle the process of stopping each service.
     * Set the server state to "STOPPED"
     *
     * A RuntimeException thrown here is caught in ProcessMgr.handleTerminateServerProcess.
     */
    public synchronized void stop(ServerShutdownReason serverShutdownReason) throws AGException
    {
        State state = _state.get();

        if (state == State.STARTED)
        {
            _state.set(State.STOPPING);
            try
            {
                // The finally sets STOPPED even when a layer fails, so destroy can always follow a
                // stop attempt.
                handleStop(serverShutdownReason);
            }
            finally
            {
                _state.set(State.STOPPED);
            }
        }
        else if (state != State.STOPPED)
            throw new IllegalStateException();
    }

    public synchronized void destroy() throws AGException
    {
        State state = _state.get();

        // Destroy is allowed only from STOPPED, so a running server must be stopped first; a
        // second destroy does nothing.
        if (state == State.STOPPED)
        {
            _state.set(State.DESTROYING);
            try
            {
                handleDestroy();
            }
            finally
            {
                _state.set(State.DESTROYED);
            }
        }
        else if (state != State.DESTROYED)
            throw new IllegalStateException();
    }

    /*
     * Sets the log levels.
     * Log server start time.
     * Start services
     * Reset the log levels back.
     */
    private void handleStart() throws AGException
    {
        // Prints every JVM system property to standard output before anything else starts.
        logSystemProperties();

        LogProxy logProxy = new LogProxy();

        // Save the log level
        int defaultLogLevel = logProxy.getDefaultLogLevel();
        // The current settings are saved so the temporary override below can be put back at the
        // end.
        boolean stackTraceEnabled = logProxy.isStackTraceEnabled();

        // Temporarily override the log level and enable stack traces
        logProxy.setLogLevel(AGLog.LEVEL_DEBUG);
        logProxy.setStackTracEnabled(true);

        try
        {
            // Must come before setServerStartTime, because that call overwrites run.properties and
            // would erase the previous run's stop entries.
            loadLastServerStopProperties();

            logStartingServer();
            setServerStartTime(System.currentTimeMillis());

            /*
             * Start each service layer in order.
             */
            int started = 0;
            try
            {
                for (int i = 0; i < SERVICES.size(); i++)
                {
                    SERVICES.get(i).start();
                    started++;
                }
            }
            finally
            {
                // If a layer failed, the layers already started are stopped again in reverse order.
                if (started < SERVICES.size())
                {
                    for (int i = started - 1; i >= 0; i--)
                    {
                        try
                        {
                            SERVICES.get(i).stop();
                        }
                        catch (AGException e)
                        {
                        }
                    }
                }
            }

            // Reached only if every layer started; an AGException from any layer propagates to
            // start() once the layers already started have been stopped.
            logServerStarted();

            // Only log this if logging is enabled
            _logger.info(ErrorManager.getInstance().getError(ErrorCode.SERVER_STARTED));
        }
        finally
        {
            logProxy.setStackTracEnabled(stackTraceEnabled);
            logProxy.setLogLevel(defaultLogLevel);
        }
    }

    private void handleStop(ServerShutdownReason serverShutdownReason) throws AGException
    {
        LogProxy logProxy = new LogProxy();

        // Save the log level
        int defaultLogLevel = logProxy.getDefaultLogLevel();
        boolean stackTraceEnabled = logProxy.isStackTraceEnabled();

        // Temporarily override the log level and enable stack traces
        logProxy.setLogLevel(AGLog.LEVEL_DEBUG);
        logProxy.setStackTracEnabled(true);

        try
        {
            // Only log this if logging is enabled
            _logger.info(ErrorManager.getInstance().getError(ErrorCode.SERVER_STOPPING));
            logStoppingServer();

            // Only the first failure is kept and later ones are dropped, so every layer still gets its
            // stop call (Application, then Service, then Base) before a single exception is rethrown.
            AGException stopException = null;

            // stop the services in reverse order
            for (int i = SERVICES.size() - 1; i >= 0; i--)
            {
                try
                {
                    SERVICES.get(i).stop();
                }
                catch (AGException e)
                {
                    if (stopException == null)
                        stopException = e;
                }
            }

            // When any layer fails to stop, no stop time or reason is written, so the next start finds
            // no stop record and logs a forced shutdown.
            if (stopException != null)
                throw stopException;

            setLastServerStopProperties(System.currentTimeMillis(), serverShutdownReason.getId());
            logServerStopped();
        }
        finally
        {
            // restore the saved log settings
            logProxy.setStackTracEnabled(stackTraceEnabled);
            logProxy.setLogLevel(defaultLogLevel);
        }
    }

    private void handleDestroy() throws AGException
    {
        AGException destroyException = null;

        // Same pattern as stopping: every layer is destroyed in reverse order, and only the first
        // AGException is rethrown afterwards.
        for (int i = SERVICES.size() - 1; i >= 0; i--)
        {
            try
            {
                SERVICES.get(i).destroy();
            }
            catch (AGException e)
            {
                if (destroyException == null)
                    destroyException = e;
            }
        }

        if (destroyException != null)
            throw destroyException;
    }

    /**
     * Log the time that the server was started. This will be stored in the file "run.properties".
     * @param serverStartTime the time (long) to store.
     */
    private void setServerStartTime(long serverStartTime)
    {
        _serverStartTime = serverStartTime;

        Properties properties = new Properties();
        properties.setProperty(SERVER_START_TIME_PROPERTY, String.valueOf(_serverStartTime));
        // Overwrites run.properties, which drops the stop entries from the previous run.
        storeProperties(properties, RUN_FILE, false);
    }

    private void loadLastServerStopProperties()
    {
        Properties properties = loadProperties(RUN_FILE);

        try
        {
            // A missing entry reads as "0". A parse failure skips both assignments and leaves the
            // earlier values, which on the first start are Long.MIN_VALUE and null, so either case
            // reaches the warning below.
            _lastServerStopTime = Long.parseLong(properties.getProperty(SERVER_STOP_TIME_PROPERTY, "0"));
            _lastServerStopReason = properties.getProperty(SERVER_STOP_REASON_PROPERTY);
        }
        catch (NumberFormatException e)
        {
        }

        // Warns when the time is not positive or the reason is blank, meaning the previous run
        // ended without its stop being recorded.
        if (_lastServerStopTime <= 0 || _lastServerStopReason == null || _lastServerStopReason.trim().length() == 0)
        {
            LogMessage logMsg =
                    LogUtil.createLogMessage(ErrorCode.SERVER_MGR_NAME, ErrorCode.SERVER_FORCEFULY_SHUTDOWN);
            logMsg.addParm(ErrorCode.PARM_TIME, new Date(_lastServerStopTime).toString());
            _logger.warn(logMsg);
        }
    }

    /**
     * Logs to the "run.properties" file the time when the MDC was shutdown. This can later be read
     * at startup to determine the last time that the server was online.
     * @param lastServerStopTime the time to log as the time when the MDC was shutdown.
     * @param lastServerStopReason the reason why the server was shutdown, may be (a crash or a normal shutdown)
     */
    private void setLastServerStopProperties(long lastServerStopTime, String lastServerStopReason)
    {
        _lastServerStopTime = lastServerStopTime;
        _lastServerStopReason = lastServerStopReason;

        Properties properties = new Properties();
        properties.setProperty(SERVER_STOP_TIME_PROPERTY, String.valueOf(_lastServerStopTime));
        properties.setProperty(SERVER_STOP_REASON_PROPERTY, _lastServerStopReason);
        // Append mode adds these entries after the ServerStartTime written at start; when the file
        // is loaded, all entries end up in one Properties object.
        storeProperties(properties, RUN_FILE, true);
    }

    private void logStartingServer()
    {
        System.out.println(DIVIDE_LINE);
        System.out.println("Starting " + PRODUCT_NAME + "...");
        System.out.println(DIVIDE_LINE);
    }

    private void logStoppingServer()
    {
        System.out.println(DIVIDE_LINE);
        System.out.println("MDS Services is shutting down ...");
        System.out.println(DIVIDE_LINE);
    }

    private void logServerStopped()
    {
        System.out.println(DIVIDE_LINE);
        System.out.println("MDS Services is shutting down ... [OK]");
        System.out.println(DIVIDE_LINE);
    }

    private void logServerStarted()
    {
        System.out.println(DIVIDE_LINE);
        System.out.println(PRODUCT_NAME + " started.");
        System.out.println(DIVIDE_LINE);

        // Reports the start to a newly created statistics service each time the server starts.
        StatisticsServiceFactory.createStatisticsService().reportStarted();
    }

    private void logSystemProperties()
    {
        System.out.println(DIVIDE_LINE);
        System.out.println(OS_SETTINGS);
        System.out.println(DIVIDE_LINE);

        Properties props = System.getProperties();
        // Uses a raw iterator and casts each key to String.
        Iterator iter = props.keySet().iterator();
        while (iter.hasNext())
        {
            String key = (String)iter.next();
            System.out.println(key + "=" + props.getProperty(key));
        }
    }

    private Properties loadProperties(String fileName)
    {
        Properties properties = new Properties();
        InputStream is = null;

        try
        {
            is = new FileInputStream(_configPath + "/" + fileName);
            // A missing file yields empty properties; I/O errors are ignored, the same as in
            // ProcessMgr.
            properties.load(is);
        }
        catch (IOException e)
        {
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                }
            }
        }

        return properties;
    }

    private void storeProperties(Properties properties, String fileName, boolean append)
    {
        OutputStream os = null;

        try
        {
            // Write errors are swallowed, so a failed write leaves no trace in the log.
            os = new FileOutputStream(_configPath + "/" + fileName, append);
            properties.store(os, null);
        }
        catch (IOException e)
        {
        }
        finally
        {
            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }


    /**
     * Maps an index to a layer singleton. Any index outside 0 to 2 gives null, so size() must
     * match the branches in get.
     */
    private static class ManagedServiceLayers
    {
        public ManagedService get(int index)
        {
            ManagedService layer = null;

            if (index == 0)
                layer = BaseMgr.getInstance();
            else if (index == 1)
                layer = ServiceMgr.getInstance();
            else if (index == 2)
                layer = ApplicationMgr.getInstance();

            return layer;
        }

        public int size()
        {
            return 3;
        }
    }

    /**
     * This class is an enum class for the reasons for shutting down the MDC.
     */
    public static final class ServerShutdownReason
    {
        /**
         * Per ProcessMgr, every reason here except DB_ERROR is a non-crash shutdown, which resets
         * the restart counter and writes 0 to the registry.
         */
        public static ServerShutdownReason ADMIN = new ServerShutdownReason("ADMIN", "Admin-initiated shutdown", false);
        public static ServerShutdownReason PROCESS_SHUTDOWN =
                new ServerShutdownReason("PROCESS_SHUTDOWN", "Process shutdown", false);
        public static ServerShutdownReason DB_ERROR = new ServerShutdownReason("DB_ERROR", "Database error", true);
        public static ServerShutdownReason UNKNOWN = new ServerShutdownReason("UNKNOWN", "Unknown", false);

        /**
         * Created lazily because the constant initialisers above run before this field's place in
         * static initialisation. Since the field has no initialiser of its own, it is not reset
         * afterwards and the entries put in by the constructors remain.
         */
        private static Map<String, ServerShutdownReason> objectsById;

        private String _id;
        private String _description;
        boolean _crash;

        private ServerShutdownReason(String id, String description, boolean crash)
        {
            _id = id;
            _description = description;
            _crash = crash;
            // Registers each instance by its id; a repeated id would replace the earlier entry.
            getObjectsByIdMap().put(id, this);
        }

        public String getId()
        {
            return _id;
        }

        public String getDescription()
        {
            return _description;
        }

        public boolean isCrash()
        {
            return _crash;
        }

        private static Map<String, ServerShutdownReason> getObjectsByIdMap()
        {
            if (objectsById == null)
                objectsById = new HashMap<String, ServerShutdownReason>();

            return objectsById;
        }

        /**
         * The inverse of getId, usable for ids stored in run.properties; an unknown id gives null.
         */
        public static ServerShutdownReason findById(String id)
        {
            return getObjectsByIdMap().get(id);
        }
    }
}
