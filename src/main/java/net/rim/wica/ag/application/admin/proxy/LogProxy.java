/*
 * Drives logging controls through the static AGLog and LogMessage state. It reports whether an
 * error or fatal entry was logged recently, converts log levels to LogLevel values, toggles stack
 * traces and manages debug filters. Debug filters are plain strings shared through LogMessage.
 * Adding or removing one interprets the value first as a device PIN through LifecycleProxy, then
 * as a wiclet URI through WicletProxy, then as a component name. The getters read the same shared
 * filter set back and sort it by trying each value against the device, wiclet and component
 * lookups.
 */
package net.rim.wica.ag.application.admin.proxy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.rim.wica.ag.ServerMgr;
import net.rim.wica.ag.application.admin.ws.LogLevel;
import net.rim.wica.ag.application.admin.ws.MDSFault;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.AGLog;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.application.ApplicationService;
import net.rim.wica.ag.services.application.ApplicationServiceFactory;
import net.rim.wica.ag.services.application.Wiclet;
import net.rim.wica.ag.services.lifecycle.Device;

import org.apache.commons.logging.Log;

/**
 * Implements common functionality for handling logs.
 * 
 */
public class LogProxy {

    // error checking threshold (10 minutes)
    private static final long ERROR_CHECKING_THRESHOLD = 1000 * 10  * 60;
    
    // fatal checking threshold (1 hour)
    private static final long FATAL_CHECKING_THRESHOLD = 1000 * 60  * 60;
    
    /**
     * Used only by getLogLevel to record an unexpected level.
     */
    private static final Log _logger = LogFactory.getLog( LogProxy.class );

    
    /**
     * Check if error log happened with given window of error checking threshold.
     * @return true if there is an error happened within the threshold.  Otherwise, false.
     */
    public boolean isErrorHappened() {
        // An error counts as recent when its timestamp is nonzero, no earlier than server start
        // and at most 600000 ms old. For example, an error at time T read at T+500000 returns
        // true, and read at T+700000 returns false.
        try {
            long errTime = AGLog.getErrorTimestamp();
            
            // A zero timestamp means no error was recorded, and errors from before the current
            // server start are ignored.
            if (   (errTime == 0)
                || (errTime < ServerMgr.getInstance().getServerStartTime())
                || (System.currentTimeMillis() > (errTime + ERROR_CHECKING_THRESHOLD)) )
            {
            	return false;
            }
            else
            {
            	return true;
            }
        } catch(Throwable e) {
            // Any Throwable, including one from ServerMgr, yields false, so this check never
            // throws.
            return false;
        }
    }
    
    
    /**
     * Check if fatal log happened with given window of fatal checking threshold.
     * @return true if there is a fatal happened within the threshold, otherwise, 
     * false.
     */
    public boolean isFatalHappened() {
        try {
            // Applies the same test as isErrorHappened with a 3600000 ms window; for example, a
            // fatal at T still counts at T+3000000.
            long errTime = AGLog.getFatalTimestamp();
            
            if (   (errTime == 0)
                || (errTime < ServerMgr.getInstance().getServerStartTime())
                || (System.currentTimeMillis() > (errTime + FATAL_CHECKING_THRESHOLD)) )
            {
            	return false;
            }
            else
            {
            	return true;
            }
        } catch(Throwable e) {
            return false;
        }
    }
    
    
    /**
     * Sets the logging level.
     * @param level The logging level; -1 selects the default level.
     */
    public void setLogLevel(int level) {
        // -1 is replaced by AGLog's default level, and any other value goes to AGLog unchecked.
        if (level == AGLog.LEVEL_DEFAULT)
            level = getDefaultLogLevel();

        AGLog.setLevel(level);
    }
    
    
    /**
     * Gets the logging level.
     * @return The logging level.
     * @throws MDSFault
     */
    public LogLevel getLogLevel()
        throws MDSFault
    {
        int level = AGLog.getLevel();
        LogMessage logMsg = null;
        
        // Levels 4 down to 1 map to DEBUG, INFO, WARN and ERROR. Any other level is logged with
        // its value and raised as an MDSFault.
        switch (level) {
            case AGLog.LEVEL_DEBUG:
                return LogLevel.DEBUG;
            case AGLog.LEVEL_INFO:
                return LogLevel.INFO;
            case AGLog.LEVEL_WARN:
                return LogLevel.WARN;
            case AGLog.LEVEL_ERROR:
                return LogLevel.ERROR;
            default:
            	logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME, ErrorCode.ADMINWEB_INVALID_LOG_LEVEL);
                _logger.warn( logMsg.toString() + " Level=" + level );
                throw new MDSFault( logMsg.toString() );
        }
    }
    
    
    /**
     * Sets the flag for enabling or disabling stack trace.
     * @param value The value of the flag.
     */
    public void setStackTracEnabled(boolean value) {
        AGLog.setTrace(value);
    }
    
    
    /**
     * Checks if stack trace is enabled.
     * @return True if stacktrace is enabled.  Otherwise, returns false.
     */
    public boolean isStackTraceEnabled() {
        return AGLog.getTrace();
    }
    
    
    /**
     * Gets the default logging level.
     * @return The default logging level.
     */
    public int getDefaultLogLevel() {
        return AGLog.getDefaultLevel();
    }
    
    
    /**
     * Adds a logging filter.
     * @param filter The filter value: a device PIN, an application URI or a component name.
     */
    public void addDebugFilter(String filter) {
        
        // First filter for devices: pin or device id.
        LifecycleProxy dProxy = new LifecycleProxy();
        try {
            // A successful device lookup adds both the PIN and the numeric device ID and ends
            // here. The wiclet and component checks run only when the device lookup throws.
            Device d = dProxy.getDevice( dProxy.getDeviceID(filter) );
            LogMessage.addDebugFilter( d.getPIN() );
            LogMessage.addDebugFilter( String.valueOf(d.getDeviceID()) );
        }
        catch (Exception e) {
            // Second filter for wiclets: uri, name or wicletId.
            WicletProxy wProxy = new WicletProxy();
            // Every wiclet found by this URI adds its URI, name and ID. A lookup failure is
            // ignored so the component check still runs, and that check adds the raw value only if
            // it is an allowed component name.
            try {
                List<Wiclet> wList = wProxy.findWicletsByURI(filter);
                Iterator it = wList.iterator();
                while (it.hasNext()) {
                    Wiclet w = (Wiclet)it.next();
                    LogMessage.addDebugFilter( w.getWicletURI() );
                    LogMessage.addDebugFilter( w.getWicletName() );
                    LogMessage.addDebugFilter( String.valueOf(w.getWicletID()) );
                }
            } catch(Exception e1) {
            }            
            
            // Third filter for component
            if ( LogMessage.getAllowedComponentFilters().contains(filter) )
                LogMessage.addDebugFilter(filter);        
        }
    }
    
    
    /**
     * Clears logging filters.
     */
    public void clearDebugFilters() {
        LogMessage.clearDebugFilters();
    }
    
    
    /**
     * Removes a logging filter.
     * @param filter The filter value.
     */
    public void removeDebugFilter(String filter) {
        
        // First filter for devices: pin or device id.
        LifecycleProxy dProxy = new LifecycleProxy();
        try {
            // Removal mirrors addDebugFilter, except that in the fallback path the raw value is
            // removed without checking the allowed component names.
            Device d = dProxy.getDevice( dProxy.getDeviceID(filter) );
            LogMessage.removeDebugFilter( d.getPIN() );
            LogMessage.removeDebugFilter( String.valueOf(d.getDeviceID()) );
        }
        catch (Exception e) {
            // Second filter for wiclets: uri, name or wicletId
            WicletProxy wProxy = new WicletProxy();
            try {
                List<Wiclet> wList = wProxy.findWicletsByURI(filter);
                Iterator it = wList.iterator();
                while (it.hasNext()) {
                    Wiclet w = (Wiclet)it.next();
                    LogMessage.removeDebugFilter( w.getWicletURI() );
                    LogMessage.removeDebugFilter( w.getWicletName() );
                    LogMessage.removeDebugFilter( String.valueOf(w.getWicletID()) );
                }
            } catch(Exception e1) {
            }
            
            // Third filter for component
            LogMessage.removeDebugFilter(filter);
        }
    }
    
    
    /**
     * Gets a list of device filters set for logging.
     * @return A list of device filters.
     */
    public String[] getDebugDeviceFilters() {
        
        List<String> list = new ArrayList<String>();
        LifecycleProxy dProxy = new LifecycleProxy();
        // Each stored filter is passed to getDeviceID as a PIN. Those that resolve add the
        // device's PIN, and all others are skipped.
        Iterator it = LogMessage.getDebugFilters().iterator();
        while (it.hasNext()) {
            String filter = (String)it.next();
            try {
                Device d = dProxy.getDevice( dProxy.getDeviceID(filter) );
                list.add( d.getPIN() );
            }
            catch (Exception e) {
            }
        }
        return list.toArray(new String[0]);
    }
    
    
    /**
     * Gets a list of wiclet filters set for logging.
     * @return A list of wiclet filters.
     */
    public String[] getDebugWicletFilters() {
        
        List<String> list = new ArrayList<String>();
        ApplicationService wicService = ApplicationServiceFactory.createApplicationService();
        Iterator it = LogMessage.getDebugFilters().iterator();
        while (it.hasNext()) {
            String filter = (String)it.next();
            try {
                // Only filters that parse as a long and load as a wiclet ID are reported, as that
                // wiclet's URI; all other values are skipped.
                Wiclet w = wicService.getWiclet( Long.parseLong(filter) );
                list.add( w.getWicletURI() );
            } catch(Exception e) {                
            }
        }
        return list.toArray(new String[0]);
    }
    
    
    /**
     * Gets a list of component filters set for logging.
     * @return A list of component filters.
     */
    public String[] getDebugComponentFilters() {
        List<String> list = new ArrayList<String>();
        Set<String> s = LogMessage.getAllowedComponentFilters();
        Iterator it = LogMessage.getDebugFilters().iterator();
        while (it.hasNext()) {
            String filter = (String)it.next();
            if ( s.contains(filter) ) {
                list.add( filter );
            }
        }        
        return list.toArray(new String[0]);
    }
    
    
    /**
     * Gets a list of allowed filters for components.
     * @return A list of allowed filters for components. 
     */
    public String[] getAllowedDebugComponentFilters() {
        Set<String> s = LogMessage.getAllowedComponentFilters();
        // The array order follows the set's iteration order.
        return s.toArray(new String[0]);
    }

}
