/*
 * Serves the gateway's administrative SOAP operations. Each call checks server state, hands the
 * request to a proxy object and turns proxy failures into MDSFault replies. Most operations call
 * checkMDSRunning first and fault while ServerMgr reports the server not running. Several do not,
 * such as status, ping, start and stop, server settings, logging, password, HTTP proxy and
 * database driver calls. Failures are logged as warnings under an ADMINWEB error code, and the
 * client usually receives the logged message text. Start and stop run later on one shared queued
 * executor, and getServerStatus keeps a static snapshot that answers while the server is down.
 */
package net.rim.wica.ag.application.admin.ws;

import EDU.oswego.cs.dl.util.concurrent.QueuedExecutor;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.List;

import net.rim.wica.ag.ServerMgr;
import net.rim.wica.ag.application.admin.proxy.AdminProxy;
import net.rim.wica.ag.application.admin.proxy.CSConfigProxy;
import net.rim.wica.ag.application.admin.proxy.DiscoveryProxy;
import net.rim.wica.ag.application.admin.proxy.FilterProxy;
import net.rim.wica.ag.application.admin.proxy.LifecycleProxy;
import net.rim.wica.ag.application.admin.proxy.LogProxy;
import net.rim.wica.ag.application.admin.proxy.MonitorProxy;
import net.rim.wica.ag.application.admin.proxy.SecurityProxy;
import net.rim.wica.ag.application.admin.proxy.UserProxy;
import net.rim.wica.ag.application.admin.proxy.WicletProxy;
import net.rim.wica.ag.application.discovery.ApplicationDescriptor;
import net.rim.wica.ag.application.discovery.ws.StubConverter;
import net.rim.wica.ag.application.discovery.ws.common.v1.DeploymentDescriptor;
import net.rim.wica.ag.application.discovery.ws.inquiry.v1.AppInfo;
import net.rim.wica.ag.application.discovery.ws.inquiry.v1.AppInfo1;
import net.rim.wica.ag.application.discovery.ws.inquiry.v1.AppSearchCriteria;
import net.rim.wica.ag.application.discovery.ws.inquiry.v1.AppSearchCriteria1;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.util.NetworkMgr;
import net.rim.wica.ag.services.admin.AdminException;
import net.rim.wica.ag.services.admin.ClientAdminPolicy;
import net.rim.wica.ag.services.admin.ServerSettings;
import net.rim.wica.ag.services.application.Wiclet;
import net.rim.wica.ag.services.connector.wse.WseSubscription;
import net.rim.wica.ag.services.cs.CSConfigException;
import net.rim.wica.ag.services.filter.FilterType;
import net.rim.wica.common.MessageDeliveryModes;

import org.apache.commons.logging.Log;

/**
 * SOAP implementation for web service to access MDS administrative functions.
 */
public class AdminMgmtSoapBindingImpl implements AdminMgmt
{
    /**
     * Shared by every instance and by the inner StartupThread, which logs start and stop failures
     * through it at fatal level rather than as warnings.
     */
    private static Log _logger = LogFactory.getLog( AdminMgmtSoapBindingImpl.class );
    /**
     * QueuedExecutor runs submitted tasks one after another on a single background thread. Start
     * and stop tasks from startMDSServices and stopMDSServices therefore never overlap and run in
     * the order they were queued. Because the field is static, one queue serves every binding
     * instance.
     */
    private static QueuedExecutor _executor = new QueuedExecutor();
    
    /**
     * Snapshot of the most recent status built by getServerStatus, and stored again by
     * stopMDSServices just before a stop is queued. While the server is down, getServerStatus
     * returns this same object with only its running state overwritten. The device and application
     * counts therefore stay as they were when the server last reported in full.
     */
    private static ServerStatus _lastRunningStatus = new ServerStatus();
    /**
     * Cached singleton. Its isRunning and getState answers decide whether most operations may
     * proceed and which running state is reported.
     */
    private static ServerMgr _svrMgr = ServerMgr.getInstance();
    
    /**
     * Created once per binding object and reused across calls. FilterProxy, MonitorProxy,
     * SecurityProxy, LogProxy and CSConfigProxy, by contrast, are built fresh inside each call
     * that needs them.
     */
    private WicletProxy _wicProxy = new WicletProxy();
    private LifecycleProxy _devProxy = new LifecycleProxy();
    private AdminProxy _adminProxy = new AdminProxy();
    /**
     * Obtained through getInstance, unlike the three proxies above. All binding instances share
     * the one discovery proxy used for publisher searches and descriptor fetches.
     */
    private DiscoveryProxy _disProxy = DiscoveryProxy.getInstance();
    
    /**
     * Add an event source filter.
     * @param filterValue
     *            Event source filter value.  
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public void addEventSourceFilter( String filterValue ) throws RemoteException, MDSFault
    {
        // Throws MDSFault before any proxy is touched when the server is not running. This guard
        // is the same one nearly every operation below starts with.
        checkMDSRunning();
        
        try {
            // The filter is always created with the NOTIFICATION_FILTER type, the same type
            // deleteEventSourceFilter passes when removing one.
            FilterProxy fProxy = new FilterProxy();
            fProxy.createFilter(FilterType.NOTIFICATION_FILTER, filterValue);
        }
        catch( AGException e ) {
            // The AGException is logged with the add-filter error code. The fault then carries
            // only the log message text, not the exception's own message, so the detail stays in
            // the server log.
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_ADD_EVENT_SOURCE_FILTER_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }
    
    /**
     * Get the status of MDS.
     * @return Instance of ServerStatus that represents the MDS status.
     * @param retrieveAllStatus
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public ServerStatus getServerStatus( boolean retrieveAllStatus ) throws RemoteException, MDSFault
    {
        // Starts as a fresh object and is replaced by the cached snapshot when the server is not
        // running. No checkMDSRunning call is made here, because status must be answerable in
        // every server state.
        ServerStatus agStatus = new ServerStatus();
        try {
            // Check if the AG is running.
            if( !_svrMgr.isRunning() ) {
                // This reuses the cached object itself, not a copy, so setting the running state
                // below also changes _lastRunningStatus. Counts from the last full report are
                // kept. If the state is none of the three tested below, the running state already
                // in the snapshot is returned unchanged.
                agStatus = _lastRunningStatus;
                ServerMgr.State state = _svrMgr.getState();
                if( state == ServerMgr.State.STARTING ) {
                    agStatus.setRunningStatus(RunningStatus.STARTING);
                }
                else if( state == ServerMgr.State.STOPPING ) {
                    agStatus.setRunningStatus(RunningStatus.STOPPING);
                }
                else if( state == ServerMgr.State.STOPPED ) {
                    agStatus.setRunningStatus(RunningStatus.STOPPED);
                }
            }
            else {
                // Without full status (logging running status and MDS counters)
                // only the running state is reported.
                if( !retrieveAllStatus ) {
                    // A quick status sets only NORMAL. It leaves the counters at the ServerStatus
                    // defaults and does not consult the log proxy, so logged errors are not
                    // reflected.
                    agStatus.setRunningStatus(RunningStatus.NORMAL);
                }
                else {
                    // The log proxy's fatal and error flags rank the health: a fatal maps to
                    // ERROR, otherwise an error maps to WARNING, otherwise NORMAL. Example: errors
                    // logged but no fatal gives WARNING.
                    LogProxy logProxy = new LogProxy();
                    if( logProxy.isFatalHappened() ) {
                        agStatus.setRunningStatus(RunningStatus.ERROR);
                    }
                    else if( logProxy.isErrorHappened() ) {
                        agStatus.setRunningStatus(RunningStatus.WARNING);
                    }
                    else {
                        agStatus.setRunningStatus(RunningStatus.NORMAL);
                    }
                    // Device and application counters are filled only on this full-status path,
                    // each from its own proxy call, so one failing call stops the rest through the
                    // outer catch.
                    agStatus.setDevicesOnline(_devProxy.getOnlineDeviceCount());
                    agStatus.setDevicesOffline(_devProxy.getOfflineDeviceCount());
                    agStatus.setDevicesLowMemory(_devProxy.getLowMemoryDeviceCount());
                    agStatus.setAppsInstalled(_wicProxy.getProvisionedWiclets());
                    agStatus.setAppsQuarantined(_wicProxy.getQuarantinedWiclets());
                    agStatus.setMsgsPending(0); // No support for Pending Msgs.
                    // The upgrade lookup may fail without failing the whole status. The upgrade
                    // count is then left unset, and a NORMAL result is downgraded to WARNING while
                    // ERROR or WARNING stay. A null array leaves the count unset and changes
                    // nothing else. Example: three upgradable apps give an upgrade count of 3.
                    try {
                        AppInfo[] wInfo = _wicProxy.findWicletsForUpgrade();
                        if( wInfo != null ) {
                            agStatus.setAppUpgrades(wInfo.length);
                        }
                    }
                    catch( Exception e ) {
                        // Only NORMAL is lowered, so a worse state already chosen from the log
                        // flags is never overwritten by the milder WARNING.
                        if( agStatus.getRunningStatus().equals(RunningStatus.NORMAL) ) {
                            agStatus.setRunningStatus(RunningStatus.WARNING);
                        }
                    }
                }
            }
            
            // Set the last server stop time and reason
            Calendar cal = Calendar.getInstance();
            // These defaults stand when no stop time is recorded: the reason text and code both
            // say not available, and the time becomes the epoch via the branch below.
            agStatus.setLastServerStopReason( "Not available." );
            agStatus.setLastServerStopReasonCode( ServerStopReason.NOT_AVAILABLE );
            // A stop time above zero means a stop was recorded. Its text reason is reported
            // verbatim. The code is mapped only for ADMIN, DB_ERROR and PROCESS_SHUTDOWN, and any
            // other reason keeps the text but leaves the code NOT_AVAILABLE. Example: an ADMIN
            // reason becomes STOP_BY_ADMIN.
            if( ServerMgr.getInstance().getLastServerStopTime() > 0 ) {
                cal.setTimeInMillis( ServerMgr.getInstance().getLastServerStopTime() );
                String str = ServerMgr.getInstance().getLastServerStopReason();
                agStatus.setLastServerStopReason(str);
                if( str != null ) {
                    // Any exception from this lookup or the comparisons that follow is handled by
                    // the outer catch, which falls back to the cached snapshot.
                    ServerMgr.ServerShutdownReason reason = ServerMgr.ServerShutdownReason.findById(str);
                    if( reason.equals(ServerMgr.ServerShutdownReason.ADMIN) ) {
                        agStatus.setLastServerStopReasonCode( ServerStopReason.STOP_BY_ADMIN );
                    }
                    else if( reason.equals(ServerMgr.ServerShutdownReason.DB_ERROR) ) {
                        agStatus.setLastServerStopReasonCode( ServerStopReason.STOP_ON_DB_ERROR );
                    }
                    else if( reason.equals(ServerMgr.ServerShutdownReason.PROCESS_SHUTDOWN) ) {
                        agStatus.setLastServerStopReasonCode( ServerStopReason.STOP_BY_CONTAINER );
                    }
                }
            }
            else {
                // No stop recorded, so the reported stop time is midnight at the start of 1970 in
                // UTC (0 ms) rather than the current time Calendar.getInstance started with.
                cal.setTimeInMillis(0);
            }
            // The Calendar is set on every path, so clients always receive a stop time, either a
            // real one or the zero-millisecond value.
            agStatus.setLastServerStopTime( cal );
            
            // Caches the result for later calls. On the not-running path this stores the same
            // object back, since agStatus already points at it.
            _lastRunningStatus = agStatus;
        }
        catch( Exception ex ) {
            // Any failure is logged as a warning with the exception attached. The client then gets
            // the cached snapshot instead of a fault, and a fault is thrown only when no snapshot
            // is held.
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_GET_STATUS_ERROR );
            logMsg.addException(ex);
            _logger.warn( logMsg, ex );
            if( _lastRunningStatus == null ) {
                throw new MDSFault( logMsg.toString() );
            }
            else {
                // This is the shared cached object, so marking it WARNING here persists into later
                // calls until a successful status replaces the snapshot.
                agStatus = _lastRunningStatus;
                if( agStatus.getRunningStatus().equals(RunningStatus.NORMAL) ) {
                    agStatus.setRunningStatus( RunningStatus.WARNING );
                }
            }
        }
        
        return agStatus;
    }  
    
    
    /**
     * Returns the MDS running state. A fault is thrown if the state
     * cannot be determined.
     * 
     * @return RunningStatus that indicates the MDS state.   

     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public RunningStatus ping() throws RemoteException, MDSFault
    {
        // Lighter than getServerStatus: reads only ServerMgr state, touches no proxies and caches
        // nothing. A non-running state other than STARTING, STOPPING or STOPPED falls through to
        // NORMAL.
        try {
            // Check if the back end is running.
            if( !_svrMgr.isRunning() ) {
                ServerMgr.State state = _svrMgr.getState();
                if( state == ServerMgr.State.STARTING ) {
                    return RunningStatus.STARTING;
                }
                else if( state == ServerMgr.State.STOPPING ) {
                    return RunningStatus.STOPPING;
                }
                else if( state == ServerMgr.State.STOPPED ) {
                    return RunningStatus.STOPPED;
                }
            }
            return RunningStatus.NORMAL;
        }
        catch( Throwable ex ) {
            // Throwable is caught, so even an Error raised while reading ServerMgr reaches the
            // client as an MDSFault carrying the logged message.
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_GET_STATUS_ERROR );
            logMsg.addException(ex);
            _logger.warn( logMsg, ex );
            throw new MDSFault( logMsg.toString() );
        }
    }
  
    /**
     * Retrieves the number of pending messages. Returns 0.
     * @param pin
     *            The wildcard string representing the device PIN.
     * @param appID
     *            The app ID.
     * @return Number of pending message.

     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws InvalidInputFault 
     *             Represents a server error encountered in the situation where it was
     *             possible to successfully receive the message at the server, but some 
     *             part of the message was null or otherwise invalid.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public int getPendingMessageCount( String pin, long appID ) 
        throws RemoteException, MDSFault, InvalidInputFault
    {
        // The pin and appID arguments are never read; the only observable effect besides returning
        // zero is the MDSFault raised while the server is stopped.
        checkMDSRunning();
        return 0;
    }
  
    /**
     * Deletes all of the pending messages for the device pin and app id. Does nothing in this release.
     * @param pin
     *            The wildcard string representing the device PIN.
     * @param appID
     *            The app ID.
     *   
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws InvalidInputFault 
     *             Represents a server error encountered in the situation where it was
     *             possible to successfully receive the message at the server, but some 
     *             part of the message was null or otherwise invalid.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public void purgePendingMessages( String pin, long appID ) 
        throws RemoteException, MDSFault, InvalidInputFault
    {
        // The running check is still made, so a stopped server gives a fault even though nothing
        // would be purged.
        checkMDSRunning();
    }
  
    /**
     * Start a message monitor for the specified device pin and app id.
     * @param pin
     *            A wildcard for the device PIN to monitor.    
     * @param appID
     *            The app ID to monitor.  
     *   
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws InvalidInputFault 
     *             Represents a server error encountered in the situation where it was
     *             possible to successfully receive the message at the server, but some 
     *             part of the message was null or otherwise invalid.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public void startMessageMonitor( String pin, long appID ) 
        throws RemoteException, MDSFault, InvalidInputFault
    {
        checkMDSRunning();
        
        // A fresh MonitorProxy per call. This binding keeps no monitor state of its own between
        // calls, so start, delete, stop and find work only through what the proxy itself
        // maintains.
        MonitorProxy mProxy = new MonitorProxy();
        try{
            mProxy.startMessageMonitor(pin, appID);
        }
        catch( AGException e ) {
            // Only AGException is translated here; unchecked failures from the proxy propagate to
            // the SOAP layer without logging.
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_START_MSG_MONITOR_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }
  
    
    /**
     * Deletes a message monitor for a specified device pin and app id.
     *   
     * @param pin
     *            The wildcard string representing device PIN to monitor. 
     * @param appID
     *            The app ID to monitor.  
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws InvalidInputFault 
     *             Represents a server error encountered in the situation where it was
     *             possible to successfully receive the message at the server, but some 
     *             part of the message was null or otherwise invalid.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public void deleteMessageMonitor( String pin, long appID ) 
        throws RemoteException, MDSFault, InvalidInputFault
    {
        checkMDSRunning();
        
        // Same pattern as startMessageMonitor: pin and appID are passed through unchanged, with no
        // null or wildcard checks made here.
        MonitorProxy mProxy = new MonitorProxy();
        try{
            mProxy.deleteMessageMonitor(pin, appID);
        }
        catch( AGException e ) {
            // Logged under the delete-monitor error code so it can be told apart from a start
            // failure in the log.
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_DELETE_MSG_MONITOR_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }
  
    /**
     * Stop the message monitor. 
     *  
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public void stopMessageMonitor() throws RemoteException, MDSFault
    {
        checkMDSRunning();
        
        MonitorProxy mProxy = new MonitorProxy();
        // Nothing is caught here, so whatever stopMonitor throws reaches the caller untranslated
        // and unlogged.
        mProxy.stopMonitor();
    }
  
    /**
     * Get a list of messages currently being monitored. 
     * @return List of monitored messages.
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws InvalidInputFault 
     *             Represents a server error encountered in the situation where it was
     *             possible to successfully receive the message at the server, but some 
     *             part of the message was null or otherwise invalid.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public MonitoredMessage[] findMonitoredMessages( Calendar startTime, Calendar endTime, String[] pins, 
        String[] appIDs ) throws RemoteException, MDSFault, InvalidInputFault
    {
        checkMDSRunning();
        MonitorProxy mProxy = new MonitorProxy();
        // The time range, PINs and app IDs reach MonitorProxy exactly as received, without null or
        // range checks here, and nothing is caught.
        return mProxy.findMonitoredMessages(startTime, endTime, pins, appIDs);
    }
  
  
    /**
     * Purge message monitor data. 
     * 
     *  
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public void purgeMonitoredMessages() throws RemoteException, MDSFault
    {
        checkMDSRunning();
        
        try{
            MonitorProxy mProxy = new MonitorProxy();
            // Clears monitor data through a new proxy; the running check above means a stopped
            // server faults before anything is purged.
            mProxy.purgeMonitoredMessages();
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_PURGE_MONITORED_MSG_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }

    /**
     * Get a list of all message monitors currently running.
     * 
     * @return List of all active monitors.
     * 
     *  
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public MonitorInfo[] getAllMonitors() throws RemoteException, MDSFault
    {
        checkMDSRunning();
        
        MonitorProxy mProxy = new MonitorProxy();
        // The array is returned as produced by the proxy, and nothing is caught.
        return mProxy.getAllMonitors();
    }
  
    /**
     * Get a list of all the applications in the application repository. The query will be 
     * matched for a specific app search option and can be a wildcard value. 
     * 
     * @param option
     *            The type of search for applications.
     * @param param
     *            The application descriptor. One of name, uri, vendor, version, or locale.
     * @return List of applications based on search criteria.
     * 
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws InvalidInputFault 
     *             Represents a server error encountered in the situation where it was
     *             possible to successfully receive the message at the server, but some 
     *             part of the message was null or otherwise invalid.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public App[] findApps( AppSearchOption option, String param ) throws RemoteException, InvalidInputFault, MDSFault
    {
        checkMDSRunning();
        
        // The SOAP enum is mapped to the numeric option the application proxy expects. The mapping
        // runs outside the try, so its failures are not turned into the find-apps fault.
        int searchOption = AdminWSUtil.getOption(option);
        
        try {
            // An empty match list is returned to the client as null, not an empty array, because
            // toAppArray returns null for an empty list.
            return toAppArray(_wicProxy.findApps(searchOption, param));
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_FIND_APPS_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }

    /**
     * Get details about application in the application repository. 
     * 
     * @param appID
     *           The application identifier for which to get detailed information. 
     * @return Application details.
     * 
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws AppNotFoundFault 
     *             Represents a server exception thrown in the situation that messages 
     *             could not be sent to the browser because no applications were found.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public AppDetail getApp( long appID ) throws RemoteException, MDSFault, AppNotFoundFault
    {
        checkMDSRunning();
        
        try {
            // The Wiclet returned by the proxy is copied field by field into an AppDetail by
            // toAppDetail, which also converts its numeric delivery mode.
            return toAppDetail(_wicProxy.findWiclet(appID));
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_GET_APP_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }
  
    /**
     * Remove an application from wireless devices. 
     * 
     * @param appID
     *           The application identifier. 
     * 
     * @param msgExpiryAt
     *           The date and time at which the update message will expire at the device.
     * @param option
     *           The application uninstall option.
     * @param pins
     *           Array of device PIN numbers.
     * @param startTime
     *           The date and time when the schedule action should be started.
     * @param groupSize
     *           The maximum number of devices in a group.
     * @param pushInterval
     *           The number of milliseconds between the pushing of each group of devices.
     *      
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws InvalidInputFault 
     *             Represents a server error encountered in the situation where it was
     *             possible to successfully receive the message at the server, but some 
     *             part of the message was null or otherwise invalid.
     * @throws AppNotFoundFault 
     *             Represents a server exception thrown in the situation that messages 
     *             could not be sent to the browser because no applications were found.
     * @throws InvalidScheduleFault
     *             Represents a server exception thrown in the situation that messages
     *             could not be sent to the browser because the schedule is invalid. 
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public void uninstallApp( long appID, Calendar msgExpiryAt, UninstallOption option, String[] pins,
        Calendar startTime, int groupSize, int pushInterval ) throws RemoteException, InvalidInputFault, 
        MDSFault, AppNotFoundFault, InvalidScheduleFault
    {
        checkMDSRunning();
        
        try {
            // The uninstall option enum is mapped to the proxy's numeric form. appID, the message
            // expiry and the PIN list are passed through as received.
            _adminProxy.uninstallApp(appID, msgExpiryAt, 
                    AdminWSUtil.getOption(option), pins);
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_UNINSTALL_APP_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }
  
    /**
     * Mark an application quarantined at the MDS. 
     * 
     * @param appID
     *           The application identifier. 
     * @param option
     *           The application quarantine option.
     * @param groupSize
     *           The maximum number of devices in a group.
     * @param pushInterval
     *           The number of milliseconds between the pushing of each group of devices.
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     * @throws AppNotFoundFault 
     *             Represents a server exception thrown in the situation that messages 
     *             could not be sent to the browser because no applications were found.
     */
    public void quarantineApp( long appID, QuarantineAppOption option, 
        int groupSize, int pushInterval ) throws RemoteException, MDSFault, AppNotFoundFault
    {
        checkMDSRunning();
        
        try {
            // Marks the application at the server with the mapped option; pushing that status to
            // chosen devices is the separate quarantineAppOnDevices call.
            _adminProxy.quarantineApp( appID, AdminWSUtil.getOption(option) );
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_QUARANTINE_APP_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }
  
    /**
     * Push quarantined status to devices. 
     * 
     * @param appID
     *            The application identifier. 
     * @param pins
     *            Array of device PIN numbers.
     * @param groupSize
     *            The maximum number of devices in a group.
     * @param pushInterval
     *            The number of milliseconds between the pushing of each group of devices.
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     * @throws AppNotFoundFault 
     *             Represents a server exception thrown in the situation that messages 
     *             could not be sent to the browser because no applications were found.
     */
    public void quarantineAppOnDevices( long appID, String[] pins, int groupSize, 
        int pushInterval ) throws RemoteException, MDSFault, AppNotFoundFault
    {
        checkMDSRunning();
        
        try {
            // Acts on the listed PINs only; the server-side quarantine mark itself is set by
            // quarantineApp.
            _adminProxy.quarantineAppOnDevices( appID, pins);
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_QUARANTINE_DEVICE_APP_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }
  
  
    /**
     * Mark a quarantined application active at the MDS. 
     * 
     * @param appID
     *            The application identifier. 
     * @param option
     *            The application unquarantine option.
     * @param groupSize
     *            The maximum number of devices in a group.
     * @param pushInterval
     *            The number of milliseconds between the pushing of each group of devices.
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     * @throws AppNotFoundFault 
     *             Represents a server exception thrown in the situation that messages 
     *             could not be sent to the browser because no applications were found.
     */
    public void unQuarantineApp( long appID, UnquarantineAppOption option, 
        int groupSize, int pushInterval ) throws RemoteException, MDSFault, AppNotFoundFault
    {
        checkMDSRunning();
        
        try {
            // Reverses quarantineApp at the server using the mapped unquarantine option; devices
            // are updated through unQuarantineAppOnDevices.
            _adminProxy.unQuarantineApp(appID, AdminWSUtil.getOption(option));
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_UNQUARANTINE_APP_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }
  
    /**
     * Push unquarantined status to devices. 
     * 
     * @param appID
     *            The application identifier. 
     * @param pins
     *            Array of device PIN numbers.
     * @param groupSize
     *            The maximum number of devices in a group.
     * @param pushInterval
     *            The number of milliseconds between the pushing of each group of devices.
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     * @throws AppNotFoundFault 
     *             Represents a server exception thrown in the situation that messages 
     *             could not be sent to the browser because no applications were found.
     */
    public void unQuarantineAppOnDevices( long appID, String[] pins, int groupSize, 
        int pushInterval ) throws RemoteException, MDSFault, AppNotFoundFault
    {
        checkMDSRunning();
        
        try {
            // Pushes the unquarantined status to the given PINs only, logged under its own error
            // code when it fails.
            _adminProxy.unQuarantineAppOnDevices(appID, pins);
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_UNQUARANTINE_DEVICE_APP_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }
  
    /**
     * Remove information about application from the MDS. 
     * 
     * @param appID
     *            The application identifier. 
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws AppInUseFault
     *             Represents an error encountered at the server where an application 
     *             that a user wants to remove is currently running.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     * @throws AppNotFoundFault 
     *             Represents a server exception thrown in the situation that messages 
     *             could not be sent to the browser because no applications were found.
     */
    public void removeUnusedApp( long appID ) throws RemoteException, AppInUseFault, 
        MDSFault, AppNotFoundFault
    {
        checkMDSRunning();
        
        try {
            // The in-use check runs first. If any device still has this application, AppInUseFault
            // is thrown and removeWiclet is never called. Example: one device listed gives size 1
            // and the fault names the appID.
            List list = _devProxy.findDevicesWithWiclet(appID);
            if( list.size() > 0 ) {
                throw new AppInUseFault( "appID=" + appID );
            }
            _wicProxy.removeWiclet(appID);
        }
        catch( AppInUseFault e ) {
            throw e;
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_DELETE_APP_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }
  
    /**
     * Request application information from publisher. 
     * 
     * @param search
     *            The search criteria for the applications. 
     * @return updated Array of application information from the publisher. 
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public AppInfo[] findAvailableApps( AppSearchCriteria search ) throws RemoteException, MDSFault
    {
        checkMDSRunning();
        
        try {
            // Throwable is caught, so any failure in the publisher lookup, checked or not, becomes
            // the registry-find fault.
            return _disProxy.findApps(search);
        }
        catch( Throwable e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_FIND_APPS_REGISTRY_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }
  
    /**
     * Request application information from publisher. (Version 1). 
     * 
     * @param search
     *            The search criteria for the applications. 
     * @return updated Array of application information from the publisher. 
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public AppInfo1[] findAvailableApps1( AppSearchCriteria1 search ) throws RemoteException, MDSFault
    {
        checkMDSRunning();
        
        try {
            // Same flow as findAvailableApps. The version-1 criteria type selects the matching
            // findApps overload on DiscoveryProxy and the AppInfo1 result type.
            return _disProxy.findApps(search);
        }
        catch( Throwable e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_FIND_APPS_REGISTRY_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }
    
    /**
     * Fetches the application descriptor by URI from the discovery proxy with no running check and
     * no exception handling. installApp and upgradeApp call it and translate its failures
     * themselves.
     */
    public ApplicationDescriptor getDD( String wicletURI ) throws Exception
    {
        return _disProxy.getApp( wicletURI );
    }
  
    /**
     * Get application descriptor from publisher. 
     * 
     * @param appURI
     *            The application URI of the application. 
     * @return Application descriptor from the publisher. 
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     * @throws AppNotFoundFault 
     *             Represents a server exception thrown in the situation that messages 
     *             could not be sent to the browser because no applications were found.
     */
    public DeploymentDescriptor getDeploymentDescriptor( String appURI ) 
        throws RemoteException, MDSFault, AppNotFoundFault
    {
        checkMDSRunning();
        
        try {
            // StubConverter turns the discovery descriptor into the web-service
            // DeploymentDescriptor. A failure in either the lookup or the conversion ends as the
            // same MDSFault.
            return StubConverter.convert( _disProxy.getApp(appURI) );
        }
        catch( Throwable e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_GET_APP_DD_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }
  
    /**
     * Retrieve a list of applications that can be upgraded. 
     * 
     * @return Application List of applications with updated versions on publisher. 
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public AppInfo[] findAppUpgrades() throws RemoteException, MDSFault
    {
        checkMDSRunning();
        
        try {
            // The same proxy call feeds the upgrade count in getServerStatus. There a failure only
            // lowers the status to WARNING; here it becomes a fault.
            return _wicProxy.findWicletsForUpgrade();
        }
        catch( Throwable e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_FIND_APP_UPGRADES_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }
  
  
    /**
     * Import an application to MDS and install it to the specified devices. 
     * 
     * @param appURI
     *            The application identifier to install. 
     * @param version
     *            The version of the application to install. 
     * @param isInstallRequired
     *            True if the application install is required. False if it is optional.
     * @param option
     *           The application install option.
     * @param pins
     *           Array of device PIN numbers.
     * @param startTime
     *           The date and time when the schedule action should be started.
     * @param groupSize
     *           The maximum number of devices in a group.
     * @param pushInterval
     *           The number of milliseconds between the pushing of each group of devices.
     * @return updated Application identifier. 0 in this release.
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     * @throws AppNotFoundFault 
     *             Represents a server exception thrown in the situation that messages 
     *             could not be sent to the browser because no applications were found.
     * @throws InvalidInputFault 
     *             Represents a server error encountered in the situation where it was
     *             possible to successfully receive the message at the server, but some 
     *             part of the message was null or otherwise invalid.
     * @throws InvalidScheduleFault
     *             Represents a server exception thrown in the situation that messages
     *             could not be sent to the browser because the schedule is invalid.
     * @throws SignatureVerificationFault 
     *             Represents a server exception thrown in the situation that messages 
     *             could not be sent to the browser because no applications failed signature
     *             verification.
     */
    public long installApp( String appURI, String version, boolean isInstallRequired, 
        InstallOption option, String[] pins, Calendar startTime, int groupSize, 
        int pushInterval ) throws RemoteException, MDSFault, AppNotFoundFault, 
        InvalidInputFault, InvalidScheduleFault, SignatureVerificationFault
    {
        checkMDSRunning();
        
        // Starts null so the version check below also covers a lookup that returns no descriptor.
        ApplicationDescriptor ad = null;
        // Get the DD from discovery service and verify the version the same
        try {
            // The descriptor is fetched first so the requested version can be checked against what
            // the publisher holds. A failure to fetch gives MDSFault, not AppNotFoundFault.
            ad = getDD(appURI);
        }
        catch( Throwable e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_GET_APP_DD_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
        
        // The version check ignores case, so requesting 1.0a matches a descriptor version 1.0A. A
        // null descriptor or any other version gives AppNotFoundFault naming the URI and version,
        // and nothing is installed.
        if( ad != null && ad.getAppVersion().equalsIgnoreCase(version) ) {
            try {
                // The whole descriptor is handed on, not the URI, so the install uses exactly the
                // descriptor that passed the version check.
                _adminProxy.installApp(ad, isInstallRequired, AdminWSUtil.getOption(option), pins);
            }
            catch( AGException e ) {
                LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                        ErrorCode.ADMINWEB_INSTALL_APP_ERROR );
                _logger.warn( logMsg, e );
                // Unlike most handlers here, the fault carries the proxy exception's own message
                // rather than the logged message text.
                throw new MDSFault( e.getMessage() );
            }
            return 0;
        }
        else {
            throw new AppNotFoundFault( "appURI=" + appURI + ", ver=" + version );
        }
    }
  
    /**
     * Import an application to MDS and upgrade it to the specified devices. 
     * 
     * @param appURI
     *            The application identifier to install. 
     * @param version
     *            The version of the application to install. 
     * @param isRequired
     *            True if the application upgrade is required. False if it is optional.
     * @param msgExpiryAt
     *            The date and time at which the update message will expire at the device.
     * @param option
     *            The application upgrade option.
     * @param pins
     *            Array of device PIN numbers.
     * @param startTime
     *            The date and time when the schedule action should be started.
     * @param groupSize
     *            The maximum number of devices in a group.
     * @param pushInterval
     *            The number of milliseconds between the pushing of each group of devices.
     * @return updated Application identifier. 0 in this release.
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     * @throws AppNotFoundFault 
     *             Represents a server exception thrown in the situation that messages 
     *             could not be sent to the browser because no applications were found.
     * @throws InvalidInputFault 
     *             Represents a server error encountered in the situation where it was
     *             possible to successfully receive the message at the server, but some 
     *             part of the message was null or otherwise invalid.
     * @throws InvalidScheduleFault
     *             Represents a server exception thrown in the situation that messages
     *             could not be sent to the browser because the schedule is invalid.
     * @throws SignatureVerificationFault 
     *             Represents a server exception thrown in the situation that messages 
     *             could not be sent to the browser because no applications failed signature
     *             verification.
     */
    public long upgradeApp( String appURI, String version, boolean isRequired, Calendar msgExpiryAt,
        UpgradeOption option, String[] pins, Calendar startTime, int groupSize, 
        int pushInterval ) throws RemoteException, InvalidInputFault, 
        MDSFault, AppNotFoundFault, InvalidScheduleFault, SignatureVerificationFault
    {
        checkMDSRunning();
        
        // get the DD from discovery service and verify the version the same
        ApplicationDescriptor ad = null;
        try {
            // Same descriptor fetch as installApp, done before any upgrade work, so an unreachable
            // publisher faults early.
            ad = getDD(appURI);
        }
        catch( Throwable e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_GET_APP_DD_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }

        // Same case-insensitive version match as installApp; a mismatch or null descriptor gives
        // AppNotFoundFault and nothing is pushed.
        if( ad != null && ad.getAppVersion().equalsIgnoreCase(version) ) {
            try {
                // Adds the required flag and message expiry to the descriptor, the mapped option
                // and the PIN list.
                _adminProxy.upgradeApp(ad, isRequired, msgExpiryAt, 
                        AdminWSUtil.getOption(option), pins);
            }
            catch( AGException e ) {
                LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                        ErrorCode.ADMINWEB_UPGRADE_APP_ERROR );
                _logger.warn( logMsg, e );
                // This fault carries the logged message text, while installApp passes on the
                // exception's own message.
                throw new MDSFault( logMsg.toString() );
            }
            return 0;
        }
        else {
            throw new AppNotFoundFault( "appURI=" + appURI + ", ver=" + version );
        }
    }
  
    /**
     * Pushes a delete for the application named by URI, version and vendor to a single device PIN
     * and returns 0 on success. The fault carries the proxy exception's own message.
     */
    public long unInstallApplication( String uri, String version, Vendor vendor, String devicePIN ) 
        throws MDSFault, AppNotFoundFault
    {
        checkMDSRunning();
        
        try {
            _adminProxy.pushApplicationDelete(uri, version, vendor, devicePIN);
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_DELETE_APP_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( e.getMessage() );
        }
        return 0;
    }
    
    /**
     * Pushes an install of the bundle at bundleURL to one device and returns whatever number the
     * proxy yields. Unlike installApp, no descriptor is fetched and no version is compared here.
     */
    public long installApplication( String uri, String version, Vendor vendor, String bundleURL, 
        String devicePIN, boolean isInstallRequired ) throws MDSFault, AppNotFoundFault, 
            SignatureVerificationFault
    {
        checkMDSRunning();
        
        try {
            return _adminProxy.pushApplicationInstall( uri, version, vendor, bundleURL, devicePIN, isInstallRequired );
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_INSTALL_APP_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( e.getMessage() );
        }
    }
    
    /**
     * Upgrade counterpart of installApplication. It passes on the proxy's return value and, on
     * failure, the exception's own message.
     */
    public long upgradeApplication( String uri, String version, Vendor vendor, String bundleURL, 
        String devicePIN ) throws MDSFault, AppNotFoundFault, SignatureVerificationFault
    {
        checkMDSRunning();
        
        try {
            return _adminProxy.pushApplicationUpgrade( uri, version, vendor, bundleURL, devicePIN );
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_UPGRADE_APP_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( e.getMessage() );
        }
    }
    
    public void deployApplication( String uri, String version, Vendor vendor, byte[] bundle )
        throws MDSFault
    {
        
    }
  
  
    /**
    * Delete an app descriptor from the AR.  Use this operation only if there is a need
    * to remove a descriptor not linked to an existing app. 
    * 
    * @param appURI
    *          The application URI of the application to delete.
    * @throws RemoteException
    *             Problem with communication between the webservice client and the 
    *             web service.
    * @throws MDSFault
    *             Represents an error encountered at the server.
    * @throws AppNotFoundFault 
    *             Represents a server exception thrown in the situation that messages 
    *             could not be sent to the browser because no applications were found.
     */
    public void removeAppFromRegistry( String appURI ) throws RemoteException, 
        MDSFault, AppNotFoundFault
    {
        checkMDSRunning();
        
        try {
            // Deletes the descriptor held by the discovery proxy for this URI. Throwable is
            // caught, so every failure, checked or not, becomes the registry-removal fault.
            _disProxy.deleteApp(appURI);
        }
        catch( Throwable e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_REMOVE_APP_REGISTRY_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }     
    }
  
  
    /**
     * Get details for an individual device. 
     * 
     * @param devicePIN
     *           The PIN for the device to find. 
     * @return Device details.
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws DeviceNotFoundFault
     *             Represents an error encountered at the server in the situation where
     *             a device that a user requested is not found.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public DeviceDetail getDevice( String devicePIN ) throws RemoteException, DeviceNotFoundFault, MDSFault
    {
        checkMDSRunning();
        
        try {
            // The PIN is passed unchanged with a fixed false second argument; no null or blank
            // check on devicePIN is made here.
            return _devProxy.getDevice(devicePIN, false);
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_GET_DEVICE_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }
  
  
    /**
     * Get a list of devices based on application and application search option. 
     * 
     * 
     * @param appID
     *           The application identifier. 
     * @param option
     *            The option used to filter the devices.
     * @return List of devices with application.
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     * @throws AppNotFoundFault 
     *             Represents a server exception thrown in the situation that messages 
     *             could not be sent to the browser because no applications were found.
     */
    public Device[] findDevicesWithAppOption( long appID, DeviceAppSearchOption option ) 
        throws RemoteException, MDSFault, AppNotFoundFault
    {
        checkMDSRunning();
        
        try {
            // The application is resolved to its Wiclet first, and then the device search is
            // filtered by the mapped option. A failure in either step gives the same find-devices
            // fault.
            Wiclet w = _wicProxy.getWiclet(appID);
            int optionValue = AdminWSUtil.getOption( option );
            return _devProxy.findDevicesWithAppOption(w, optionValue);
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_FIND_DEVICES_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }
  
    /**
     * Get a list of devices based on a search option and device information. 
     * 
     * 
     * @param option
     *           One of the client search options. 
     * @param param
     *           The wildcard to match the client search option. 
     * @return Array of Device matching the search option and wildcard.
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public Device[] findDevices( DeviceSearchOption option, String param ) 
        throws RemoteException, MDSFault
    {
        checkMDSRunning();
        
        try {
            // Here the option mapping sits inside the try, unlike findApps, so its AGException
            // failures are also reported as the find-devices fault.
            int searchOption = AdminWSUtil.getOption( option );
            return _devProxy.findDevices(searchOption, param);
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_FIND_DEVICES_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }
    
    /**
     * Get a list of registered devices based on a device PIN. 
     * 
     * 
     * @param devices
     *           PINs of the devices 
     * @return Array of registered devices.
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public Device[] findDevicesByPIN( java.lang.String[] devices ) throws RemoteException, MDSFault
    {
        checkMDSRunning();
        
        // No try block: the proxy's result and any exception it raises pass through as they are.
        return _devProxy.findDevicesByPIN(devices);
    }

    /**
     * Pushes a run time status request to all runtime engines across a given set of devices. 
     * Failures to push the request are ignored.
     * 
     * 
     * @param pins
     *           PINs of the devices. 
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public void queryRuntimeStatus( String[] pins ) throws RemoteException, MDSFault
    {
        checkMDSRunning();
        
        try {
            // The catch covers any Exception, so apart from the running check this call returns
            // normally; Errors are not caught.
            _adminProxy.pushREStatusQuery( pins );
        }
        catch( Exception e ) {
            // do nothing
        }
    }


    /**
     * Get the subscription count. 
     * 
     * 
     * @param pin
     *           The wildcard string representing the device PIN.
     * @param appID
     *           The app ID. Use -1 to retrieve subscriptions for all applications.
     * @return The subscription count.
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public int getSubscriptionCount( String pin, long appID ) throws RemoteException, MDSFault
    {
        checkMDSRunning();
        
        try {
            // A local LifecycleProxy is created instead of the _devProxy field; it is used only to
            // turn the PIN into a device ID.
            LifecycleProxy devProxy = new LifecycleProxy();
            // Four cases pick the query. PIN and appID give one device's subscriptions for that
            // app, PIN alone all of that device's, appID alone that app's across devices, and
            // neither all subscriptions. A PIN counts only when its trimmed length exceeds 1.
            // Example: pin of two spaces and appID 42 counts subscriptions of app 42.
            if( pin != null && pin.trim().length() > 1 ) {
                if( appID != -1 ) {
                    return WseSubscription.getSubscriptions(devProxy.getDeviceID(pin),appID).size();
                }
                else {
                    return WseSubscription.getSubscriptionsByDeviceId(devProxy.getDeviceID(pin)).size();
                }
            }
            else if( appID != -1 ) {
                return WseSubscription.getSubscriptionsByWicletId(appID).size();
            }
            else {
                return WseSubscription.getSubscriptions().size();
            }
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_LOAD_SUBSCRIPTION_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }
  
    /**
     * Unsubscribe an application from all its web service subscriptions.
     * Not implemented; always throws an MDSFault.
     * 
     * 
     * @param in0
     *            The backend URL. 
     * @param in1
     *            The application identifier. 
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public void unsubscribe( String in0, long in1 ) throws RemoteException, MDSFault
    {
        throw new MDSFault( "Method not implemented" );
    }
  
  
    /**
     * Get a list of connections. 
     * 
     * @return List of connections.
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public ConnectionService[] getAllConnectionServices() throws RemoteException, MDSFault
    {
        checkMDSRunning();
        
        try {
            // A new CSConfigProxy per call. Only CSConfigException is translated, so other
            // failures reach the SOAP layer unlogged.
            return ( new CSConfigProxy() ).getAllCS();
        }
        catch( CSConfigException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_GET_CONN_SERVICES_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }        
    }
  
  
    /**
     * Update list of MDSConnectionServices. Not supported; does nothing.
     * 
     * 
     * @param connServices
     *            Array of connections. 
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.  Not thrown in this release.
     */
    public void setAllConnectionServices( ConnectionService[] connServices ) 
        throws RemoteException
    {
        // Not support on AGs.
    }
    
    
    /**
     * Set the push initiator credentials to send to all connections.  
     * 
     * @param username
     *            Push initiator username. 
     * @param password
     *            Push initiator password. 
     * @throws InvalidInputFault
     *            Represents a server error encountered in the situation where it was
     *            possible to successfully receive the message at the server, but some 
     *            part of the message was null or otherwise invalid.
     * @throws RemoteException
     *            Problem with communication between the webservice client and the 
     *            web service.
     * @throws MDSFault
     *            Represents an error encountered at the server.
     */
    public void setPushInitiator( String username, String password) throws InvalidInputFault,
        MDSFault, RemoteException
    {
        // Both values are required: a null, empty or whitespace-only username or password is
        // rejected before the proxy is called. Example: username pi with a password of two spaces
        // gives InvalidInputFault.
        checkMDSRunning();
        // Make sure the string is correct
        if( username == null || username.trim().length() < 1 || 
                password == null || password.trim().length() < 1 ) {            
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_INVALID_PUSH_INITIATOR );
            // The username is logged as supplied, even when null or blank, so the entry shows
            // which value was rejected.
            logMsg.addParm( ErrorCode.PARM_USERNAME, username );
            // The password itself is never written to the log.
            logMsg.addParm( ErrorCode.PARM_PASSWORD, password == null ? null : "********" );
            _logger.warn( logMsg );
            throw new InvalidInputFault( "username='" + username + "', password='" + password + "'" );
        }   

        try {
            // Only AdminException from the settings update is handled. The log entry masks the
            // password again and attaches the exception.
            _adminProxy.updatePushInitiatorServerSettings(username,password);
        }
        catch( AdminException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_SET_PUSH_INITIATOR_ERROR );
            logMsg.addParm( ErrorCode.PARM_USERNAME, username );
            logMsg.addParm( ErrorCode.PARM_PASSWORD, "********" );
            logMsg.addException(e);
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }
    
    
    /**
     * Get the push initiator username for the application server.
     * 
     * @return The username of the push initiator.
     * 
     * @throws RemoteException
     *            Problem with communication between the webservice client and the 
     *            web service.
     * @throws MDSFault
     *            Represents an error encountered at the server.
     */
    public String getPushInitiator() throws MDSFault, RemoteException
    {
        checkMDSRunning();
        
        try {
            // Reads the username from the full server settings; no password is returned. A failed
            // read is logged under the set-push-initiator error code.
            return _adminProxy.getServerSettings().getCentralPushInitiatorUsername();
        }
        catch( AdminException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_SET_PUSH_INITIATOR_ERROR );
            logMsg.addException(e);
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }

    /*
     * Always return NULL.
     * (non-Javadoc)
     * @see net.rim.wica.ag.application.admin.ws.AdminMgmt#getPushConnectionService()
     */
    public ConnectionService getPushConnectionService() throws RemoteException
    {
        return null;
    }

   
    /**
     * Add an MDSConnectionService.  
     * 
     * @param url
     *            The MDSConnectionService URL. 
     * @param username
     *            Username required to contact the MDSConnectionService. 
     * @param password
     *            Password required to contact the MDSConnectionService. 
     * @param maxLen
     *            Number of messages sent before requiring compression. 
     * @param isCentralPush
     *            The Connection service used by the Central Push Connector.
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws InvalidInputFault
     *            Represents a server error encountered in the situation where it was
     *            possible to successfully receive the message at the server, but some 
     *            part of the message was null or otherwise invalid.
     * @throws MDSFault
     *            Represents an error encountered at the server.
     */
    public void addConnectionService( String url, String username, String password, 
        int maxLen, boolean isCentralPush ) throws RemoteException, InvalidInputFault, MDSFault
    {
        checkMDSRunning();
        
        try {
            // Calls addOrUpdateCS, the same proxy call updateConnectionService makes with
            // identical arguments; the two operations differ only in the error code logged on
            // failure.
            new CSConfigProxy().addOrUpdateCS( url, username, password, 
                    maxLen, isCentralPush);
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_ADD_CONN_SERVICE_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }
  
  
    /**
     * Update an MDSConnectionService.  
     * 
     * @param url
     *            The MDSConnectionService URL. 
     * @param username
     *            Username required to contact the MDSConnectionService. 
     * @param password
     *            Password required to contact the MDSConnectionService. 
     * @param maxLen
     *            Number of messages sent before requiring compression. 
     * @param isCentralPush
     *            The Connection service used by the Central Push Connector.
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws InvalidInputFault
     *            Represents a server error encountered in the situation where it was
     *            possible to successfully receive the message at the server, but some 
     *            part of the message was null or otherwise invalid.
     * @throws MDSFault
     *            Represents an error encountered at the server.
     */
    public void updateConnectionService( String url, String username, String password, 
        int maxLen, boolean isCentralPush ) throws RemoteException, InvalidInputFault, MDSFault
    {
        checkMDSRunning();
        
        try {
            // No existence check is made before the call, so the outcome for an unknown URL
            // depends entirely on addOrUpdateCS.
            new CSConfigProxy().addOrUpdateCS( url, username, password, 
                    maxLen, isCentralPush );
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_UPDATE_CONN_SERVICE_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }
    
    
    /**
     * Validate a connection service.
     * 
     * @param connServiceURL
     *            The Connection Service URL. 
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service. Not thrown in this release.
     * @throws MDSFault
     *             Represents an error encountered at the server. Not thrown in this release.
     */
    public boolean isConnectionServiceValid( String connServiceURL ) 
        throws RemoteException, MDSFault
    {
        // Valid means only that NetworkMgr accepts the address; no running check is made and the
        // service is not contacted. Any Throwable yields false instead of a fault.
        try {
            if( !NetworkMgr.getInstance().isAddressValid(connServiceURL) ) {
                // Not a valid address
                return false;
            }
            // Can't verify if the service is alive now.
            return true;
        }
        catch( Throwable e ) {
            return false;
        }
    }
    
    
    /**
     * Set/replace the push Connection Service. Not supported; does nothing.  
     * 
     * @param csURL
     *            The Connection Service URL. 
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service. 
     * @throws InvalidInputFault
     *            Represents a server error encountered in the situation where it was
     *            possible to successfully receive the message at the server, but some 
     *            part of the message was null or otherwise invalid.
     * @throws MDSFault
     *             Represents an error encountered at the server. 
     */
    public void setPushConnectionService( String csURL ) throws RemoteException, InvalidInputFault, MDSFault
    {
        // Not support on AGs.
    }
    
    
    /**
     * Delete a Connection Service.
     * 
     * @param connURL
     *            The Connection Service URL. 
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     * @throws ConnServiceInUseFault 
     *            Represents an error thrown when trying to delete a connection service in use or used 
     *            as an active push connection service. 
     */
    public void deleteConnectionService( String connURL ) 
        throws RemoteException, MDSFault, ConnServiceInUseFault, InvalidInputFault
    {
        checkMDSRunning();
        
        try {
            // Any AGException from the deletion, whatever its cause, reaches the client as the
            // generic delete-connection fault.
            new CSConfigProxy().deleteConnectionService(connURL);
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_DELETE_CONN_SERVICE_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }
  
  
    /**
     * Retrieves a list of all the event source filters.
     * 
     * @return The list of event source filters.
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public Filter[] getAllEventSourceFilters() throws RemoteException, MDSFault
    {
        checkMDSRunning();
        
        try {
            FilterProxy fProxy = new FilterProxy();
            // Returns the proxy's filter array unchanged, using a fresh FilterProxy per call.
            return fProxy.getAllEventSourceFilters();
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_FIND_EVENT_SOURCE_FILTERS_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }
    
    /**
     * Delete an event source filter.
     * 
     * @param filterValue
     *            Event source to delete. 
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public void deleteEventSourceFilter( String filterValue ) throws RemoteException, MDSFault
    {
        checkMDSRunning();
        
        try {
            FilterProxy fProxy = new FilterProxy();
            // Removes using the NOTIFICATION_FILTER type, the same type addEventSourceFilter
            // creates.
            fProxy.removeFilter(FilterType.NOTIFICATION_FILTER, filterValue);
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_DELETE_EVENT_SOURCE_FILTER_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }

    /**
     * Get all the AG device policies.
     *
     * @return Device policies retrieved.
     *
     * @throws RemoteException
     *             Problem with communication between the webservice client and the
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public ClientAdminPolicy[] getAllDevicePolicies() throws RemoteException, MDSFault
    {
        checkMDSRunning();

        try {
            // The raw List is copied in order into a typed array, casting each element. A list of
            // 3 gives an array of 3, and an empty list gives an empty array, not null.
            List l = _adminProxy.findAllClientAdminPolicies();
            ClientAdminPolicy[] policies = new ClientAdminPolicy[l.size()];
            for( int i=0; i<l.size(); i++ ) {
                policies[i] = (ClientAdminPolicy) l.get(i);
            }
            return policies;
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME,
                    ErrorCode.ADMINWEB_FIND_POLICIES_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }

    /**
     * Get a specific AG device policy.
     *
     * @param policyID
     *             ID for the policy to
     *             retrieve.
     * @return ClientAdminPolicy Device policies retrieved.
     *
     * @throws RemoteException
     *             Problem with communication between the webservice client and the
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     * @throws PolicyNotFoundFault
     *             Represents a server error encountered in the situation where a policy does
     *             not exist.
     */
    public ClientAdminPolicy getDevicePolicy( long policyID ) throws RemoteException, MDSFault, PolicyNotFoundFault
    {
        checkMDSRunning();

        try {
            // Returns the proxy's policy directly; any AGException becomes the generic get-policy
            // MDSFault.
            return _adminProxy.getClientAdminPolicy(policyID);
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME,
                    ErrorCode.ADMINWEB_GET_POLICY_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }

    /**
     * Create/Save the AG device policies.
     *
     * @param policy
     *             ClientAdminPolicy to create.
     *
     * @return long ID for the policy created.
     *
     * @throws RemoteException
     *             Problem with communication between the webservice client and the
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     * @throws PolicyDuplicatedFault
     *             Represents a server error encountered on attempt to create a duplicate
     *             device admin policy.
     * @throws InvalidInputFault
     *             Represents a server error encountered in the situation where it was
     *             possible to successfully receive the message at the server, but some
     *             part of the message was null or otherwise invalid.
     */
    public long createDevicePolicy( ClientAdminPolicy policy )
        throws RemoteException, MDSFault, PolicyDuplicatedFault, InvalidInputFault
    {
        checkMDSRunning();
           
        try {
            // No duplicate or input checks are made here; the policy goes straight to the proxy
            // and its ID is returned as produced.
            return _adminProxy.createDevicePolicy(policy);
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME,
                    ErrorCode.ADMINWEB_CREATE_POLICY_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }

    /**
     * Create/Save the AG device policies.
     *
     * @param policy
     *             ClientAdminPolicy to update.
     *
     * @return none
     *
     * @throws RemoteException
     *             Problem with communication between the webservice client and the
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     * @throws InvalidInputFault
     *             Represents a server error encountered in the situation where it was
     *             possible to successfully receive the message at the server, but some
     *             part of the message was null or otherwise invalid.
     * @throws PolicyNotFoundFault
     *             Represents a server error encountered in the situation where a policy does
     *             not exist.
     */
    public void updateDevicePolicy( ClientAdminPolicy policy )
        throws RemoteException, MDSFault, InvalidInputFault, PolicyNotFoundFault
    {
        checkMDSRunning();

        try {
            // Calls the proxy's create-or-update path rather than a pure update, and every
            // AGException becomes the update-policy fault.
            _adminProxy.createOrUpdateDevicePolicy(policy);
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME,
                    ErrorCode.ADMINWEB_UPDATE_POLICY_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }

    /**
     * Delete the AG Device Policy.
     *
     * @param policyID
     *             ID of the policy to
     *             delete.
     *
     * @return none
     *
     * @throws RemoteException
     *             Problem with communication between the webservice client and the
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     * @throws PolicyInUseFault
     *             Represents a server error encountered when trying to delete a device admin 
     *             policy that is currently in use.  
     */
    public void deleteDevicePolicy( long policyID )
        throws RemoteException, MDSFault, PolicyInUseFault
    {
        checkMDSRunning();

        try {
            // This path does not call isPolicyDeletionAllowed; the in-use query and the deletion
            // are separate operations.
            _adminProxy.deleteDevicePolicy(policyID);
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME,
                    ErrorCode.ADMINWEB_DELETE_POLICY_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }

    /**
     * Query if a device policy can be deleted.
     *
     * @param policyID
     *             The ID of the policy.
     *
     * @return Returns TRUE if the delete is permitted.
     *
     * @throws RemoteException
     *             Problem with communication between the webservice client and the
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public boolean isPolicyDeletionAllowed( long policyID )
        throws RemoteException, MDSFault
    {
        checkMDSRunning();

        // Policy ID 0 is always refused before any lookup is made.
        if( policyID == 0 ) {
            return false;
        }

        try {
            // Allowed only when no device is linked to the policy. A failure in the lookup also
            // answers false instead of faulting. Example: two devices found gives size 2 and
            // false.
            if( _devProxy.findDevicesByPolicy(policyID).size() > 0 ) {
                return false;
            }
            return true;
        }
        catch( Throwable e ) {
            return false;
        }
    }

    /**
     * Assign an AG device policy to device.
     *
     * @param devices
     *             List of devices.
     * @param startTime
     *             The schedule start at.
     * @param groupSize
     *             The push schedule group size.
     * @param pushInterval
     *             The push schedule interval.
     * @param policyID
     *             The ID of the policy.
     *
     * @return none
     *
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws InvalidScheduleFault
     *             Represents a server exception thrown in the situation that messages 
     *             could not be sent to the browser because the schedule is invalid. 
     * @throws PolicyNotFoundFault
     *             Represents a server error encountered in the situation where a policy does 
     *             not exist. 
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public void assignPolicyToDevice( String[] devices, long policyID, Calendar startTime,
        int groupSize, int pushInterval ) throws RemoteException, PolicyNotFoundFault, MDSFault, InvalidScheduleFault
    {
        checkMDSRunning();
        // A null or empty device array is accepted with no proxy call and no fault; only the
        // devices and policyID reach the proxy.
        if( devices != null && devices.length >= 1 ) {
            try {
                _adminProxy.assignPolicyToDevice( devices, policyID );
            }
            catch( AGException e ) {
                LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME,
                        ErrorCode.ADMINWEB_ASSIGN_POLICY_ERROR );
                _logger.warn( logMsg, e );
                throw new MDSFault( logMsg.toString() );
            }
        }
    }
    
    /**
     * Get the MDS Server settings.
     *  
     * @return The MDS Server settings.
     * 
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public ServerSetting getServerSetting() throws RemoteException, MDSFault
    {
        // No running check, so settings can be read while the server is stopped. The fields are
        // copied into the ServerSetting bean in the order SSL backends, unsigned apps, URL,
        // version.
        try {
            ServerSettings s = _adminProxy.getServerSettings();
            return new ServerSetting( s.allowSslBackends(), s.allowUnsignedApps(), 
                s.getUrl(), s.getVersion() );
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_LOAD_SERVER_SETTINGS_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }

    /**
     * Save the MDS Server settings.
     *  
     * @param config
     *            The server settings to store.
     * 
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws InvalidInputFault
     *            Represents a server error encountered in the situation where it was
     *            possible to successfully receive the message at the server, but some 
     *            part of the message was null or otherwise invalid.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public void saveServerSetting( ServerSetting config ) throws RemoteException, 
        InvalidInputFault, MDSFault
    {
        // A null config is rejected first. No running check follows, so settings can be saved
        // while the server is stopped.
        if( config == null ) {
            throw new InvalidInputFault("Invalid MDS Server settings.");
        }
        try {
            // Only the two flags are saved. The proxy takes them as unsigned apps then SSL
            // backends, the reverse of the ServerSetting constructor order used above.
            _adminProxy.updateServerSettings( config.isAllowUnsignedApps(), config.isAllowSSLBackends() );
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_SAVE_SERVER_SETTINGS_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        } 
    }
    
    /**
     * Start up the MDS Services.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *            web service.
     */
    public void startMDSServices() throws RemoteException, MDSFault
    {           
        // Acts only when the server is neither running nor starting; otherwise the call returns
        // quietly, so a repeated start request does nothing. A server in STOPPING passes this
        // test.
        if( !_svrMgr.isRunning() && _svrMgr.getState() != ServerMgr.State.STARTING ) {
            ServerSettings config = null;
            // A failure reading the settings is swallowed and treated like missing settings by the
            // check below.
            try {
                config = _adminProxy.getServerSettings();
            }
            catch( Exception e ) {
                // do nothing
            }
            // Start requires a configured server URL: missing settings, a null URL or an empty URL
            // give a fault that is not logged. Example: a URL of length 0 is refused.
            if( config == null || config.getUrl() == null || 
                    config.getUrl().length() < 1 ) {
                LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                        ErrorCode.ADMINWEB_NO_SERVER_SETTINGS_ERROR );
                throw new MDSFault( logMsg.toString() );
            }
            
            // Start the MDS Services on the executor, not in the calling thread.
            try {
                // The client sees success once the task is queued, before startup finishes;
                // startup failures are then only logged by StartupThread.
                _executor.execute( new StartupThread(true) );
            }
            catch( Throwable e ) {
                LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                        ErrorCode.ADMINWEB_START_SERVER_ERROR );
                _logger.warn( logMsg, e );
                throw new MDSFault( logMsg.toString() );
            }
        }
    }
    
    /**
     * Stop the MDS Services.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *            web service.
     */
    public void stopMDSServices() throws RemoteException, MDSFault
    {    
        // Acts when the server is running or still starting, so a start in progress can be
        // followed by a stop; a stopped or stopping server makes the call do nothing.
        if( _svrMgr.isRunning() || _svrMgr.getState() == ServerMgr.State.STARTING ) {
            try {
                // A full status snapshot is taken first, so while stopped getServerStatus keeps
                // reporting the counts as they stood just before this stop. If the snapshot
                // throws, no stop is queued and the client gets the stop fault.
                _lastRunningStatus = getServerStatus(true);
                
                // Stop the MDS Services on the executor, not in the calling thread.
                _executor.execute( new StartupThread(false) );
            }
            catch( Throwable e ) {
                LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                        ErrorCode.ADMINWEB_STOP_SERVER_ERROR );
                _logger.warn( logMsg, e );
                throw new MDSFault( logMsg.toString() );
            }
        }
    }

    /**
     * Find all device certificates in the trust store.
     * 
     * @return All certificates in the trust store.
     * 
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public Certificate[] findAllCertificates() throws RemoteException, MDSFault
    {
        checkMDSRunning();
        
        try {
            // A new SecurityProxy per call, as in every certificate and key operation below.
            SecurityProxy secProxy = new SecurityProxy();
            return secProxy.findAllCertificates();
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_FIND_CERTS_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }
    
    /**
     * Find a device certificate in the trust store by alias.
     * 
     * @param alias 
     *       The alias of the certificate to find.
     * @return The Certificate if found.  NULL if not.
     * 
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public Certificate findCertificate( String alias ) throws RemoteException, MDSFault
    {
        checkMDSRunning();
        
        try {
            // A null alias returns null without touching the trust store. Otherwise the alias is
            // trimmed and lower-cased, so MyCert with surrounding spaces is looked up as mycert.
            if( alias == null ) {
                return null;
            }
            SecurityProxy secProxy = new SecurityProxy();
            return secProxy.getCertificate( alias.trim().toLowerCase() );
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_GET_CERT_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }
    
    /**
     * Add a certificate to the device trust store.
     * 
     * @param alias 
     *       The alias of the certificate to add.
     * @param cert
     *       The certificate to add.
     * 
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public void addCertificate( String alias, byte[] cert ) throws RemoteException, MDSFault
    {
        checkMDSRunning();
        
        // Alias and bytes are both required: a null or blank alias, or a null or zero-length
        // array, is rejected with a plain MDSFault rather than InvalidInputFault.
        if( alias == null || alias.trim().length() < 1 || 
                cert == null || cert.length < 1 ) {
            throw new MDSFault("Invalid parameters");
        }
        
        try {
            SecurityProxy secProxy = new SecurityProxy();
            // The alias is passed untrimmed and in its original case; findCertificate, by
            // contrast, trims and lower-cases before its lookup.
            secProxy.addCertificate(alias, cert);
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_ADD_CERT_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }
    
    /**
     * Delete a certificate from the trust store.
     * 
     * @param alias 
     *       The alias of the certificate to delete.
     * 
     * @throws RemoteException
     *             Problem with communication between the webservice client and the 
     *             web service.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public void deleteCertificate( String alias ) throws RemoteException, MDSFault
    { 
        checkMDSRunning();
        
        try {
            SecurityProxy secProxy = new SecurityProxy();
            // No null or blank check on alias here; it reaches the proxy as received.
            secProxy.removeCertificate( alias );
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_DELETE_CERT_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }
    
    public void setLogLevel( LogLevel logLevel ) throws RemoteException, MDSFault
    { 
        // No running check, so log settings can be read and changed while the server is stopped.
        // The enum is mapped to the numeric level LogProxy takes.
        int level = AdminWSUtil.getOption(logLevel);
        (new LogProxy()).setLogLevel(level);
    }

    public LogLevel getLogLevel() throws RemoteException, MDSFault
    {
        // A new LogProxy per call; nothing is caught.
        return (new LogProxy()).getLogLevel();
    }

    /**
     * Like the level setter, this needs no running server and builds its own LogProxy.
     */
    public void setAllowLogStackTrace( boolean stackTraceOn ) throws RemoteException, MDSFault
    {
        (new LogProxy()).setStackTracEnabled(stackTraceOn);
    }

    public boolean isAllowLogStackTrace() throws RemoteException, MDSFault
    {
        return (new LogProxy()).isStackTraceEnabled();
    }
    
    /**
     * Changes the password for the Administrator user.
     *
     * @param newPassword
     *            The new password for the administrator.
     *
     * @throws RemoteException
     *            Problem with communication between the webservice client and the
     *            web service.
     * @throws InvalidInputFault
     *            Represents a server error encountered in the situation where it was
     *            possible to successfully receive the message at the server, but some
     *            part of the message was null or otherwise invalid.
     * @throws MDSFault
     *             Represents an error encountered at the server.
     */
    public void setAdminPassword( String newPassword ) throws RemoteException, 
        InvalidInputFault, MDSFault
    { 
        // The account name is fixed as admin, and newPassword is not validated here. Only MDSFault
        // is caught, logged, and rethrown as the same object.
        try {
            UserProxy userProxy = new UserProxy();
            userProxy.updateUserPassword("admin", newPassword);
        }
        catch( MDSFault e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_UPDATE_ADMIN_PASS_ERROR );
            _logger.warn( logMsg, e );
            throw e;
        }
    }

    /**
     * No running check is made for the HTTP proxy operations; the filter is passed to AdminProxy
     * as received.
     */
    public net.rim.wica.ag.application.admin.ws.HttpProxyInfo[] getAllHttpProxies( 
        net.rim.wica.ag.application.admin.ws.HttpProxyFilter httpProxyFilter ) throws MDSFault
    {
        try {
            return _adminProxy.getAllHttpProxies( httpProxyFilter );
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_GET_ALL_HTTP_PROXIES_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }

    public void setAllHttpProxies( net.rim.wica.ag.application.admin.ws.HttpProxyInfo[] httpProxies ) 
        throws MDSFault, OperationWithArrayFault
    {
        // Replaces the proxy list through AdminProxy, with no null check on the array here; any
        // AGException becomes MDSFault.
        try {
            _adminProxy.setAllHttpProxies(httpProxies);
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_SET_ALL_HTTP_PROXIES_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }
    
    /**
     * Unregister a device.
     * 
     * @param devicePINs
     *         One or more device PINs to unregister.
     * @throws MDSFault
     *         Represents an error encountered on the server.
     */
    public void unregisterDevice(java.lang.String[] devicePINs) throws MDSFault
    {
        // A null array returns before the running check, so it succeeds even while the server is
        // stopped. An empty array still goes through the check and the proxy.
        if( devicePINs == null ) {
            return;
        }
        
        checkMDSRunning();
        
        try {
            _devProxy.removeDevice(devicePINs);
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_UNREGISTER_DEVICE_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }

    public void addDatabaseDriver( 
        net.rim.wica.ag.application.admin.ws.DatabaseDriverInfo[] dbDrivers ) 
        throws MDSFault, 
        net.rim.wica.ag.application.admin.ws.OperationWithArrayFault, 
        net.rim.wica.ag.application.admin.ws.OperationNotSupportedFault
    {
        // No running check. A null array is ignored, and any other array, even an empty one, goes
        // to AdminProxy.
        try {
            if( dbDrivers != null ) {
                _adminProxy.addDatabaseDriver(dbDrivers);
            }
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_ADD_DATABASE_DRIVER_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }

    public void updateDatabaseDriver( 
        net.rim.wica.ag.application.admin.ws.DatabaseDriverInfo[] dbDrivers ) 
        throws MDSFault, 
        net.rim.wica.ag.application.admin.ws.OperationWithArrayFault, 
        net.rim.wica.ag.application.admin.ws.OperationNotSupportedFault
    {
        // Same null handling and lack of running check as addDatabaseDriver, with its own error
        // code.
        try {
            if( dbDrivers != null ) {
                _adminProxy.updateDatabaseDriver(dbDrivers);
            }
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_UPDATE_DATABASE_DRIVER_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }

    public net.rim.wica.ag.application.admin.ws.DatabaseDriverInfo[] findDatabaseDriver( 
        net.rim.wica.ag.application.admin.ws.DatabaseDriverFilter dbDriverFilter ) 
        throws MDSFault, OperationNotSupportedFault
    {
        // The filter goes to AdminProxy as received, with no running check.
        try {
            return _adminProxy.findDatabaseDriver(dbDriverFilter);
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_FIND_DATABASE_DRIVER_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }

    /**
     * No running check, so clients can read this value in any server state.
     */
    public int getWsdlRevision() throws MDSFault
    {
        // Return current MDS WSDL revision
        return 23;
    }

    public void generateKeyPair( String cn, String o, String ou, String c,
                                 String st, String l, String algorithm, int keySize, 
                                 int certificateValidityPeriodDays ) 
        throws InvalidInputFault, CNMismatchFault, MDSFault
    {
        // Validates before the proxy is created. CN and algorithm must be non-blank and the
        // validity at least 1 day, while keySize and the other name fields are not checked here.
        // Example: a period of 0 gives InvalidInputFault naming 0.
        checkMDSRunning();
        
        if( cn == null || cn.trim().length() < 1 ) {
            throw new InvalidInputFault("Empty CN for generate key!");
        }
        if( algorithm == null || algorithm.trim().length() < 1 ) {
            throw new InvalidInputFault("Invalid algorithm " + algorithm);
        }
        if( certificateValidityPeriodDays < 1 ) {
            throw new InvalidInputFault("Invalid certificate validity period days " + 
                    certificateValidityPeriodDays);
        }
        
        try {
            SecurityProxy secProxy = new SecurityProxy();
            // All name parts, algorithm, key size and validity pass to the proxy unchanged; any
            // AGException becomes MDSFault.
            secProxy.generateKeyPair( cn, o, ou, c, st, l, algorithm, 
                    keySize, certificateValidityPeriodDays );
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_GEN_SERVER_KEYPAIR_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }

    /**
     * Only CN is validated; the other name parts go to the proxy as received, and its string is
     * returned unchanged.
     */
    public java.lang.String generateBase64EncodedCsr( String cn, String o, String ou, 
                                                      String c, String st, String l ) 
        throws InvalidInputFault, CNMismatchFault, MDSFault
    {
        checkMDSRunning();
        if( cn == null || cn.trim().length() < 1 ) {
            throw new InvalidInputFault("Empty CN for generate key!");
        }
        
        try {
            SecurityProxy secProxy = new SecurityProxy();
            return secProxy.generateBase64EncodedCsr( cn, o, ou, c, st, l );
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_REQ_CSR_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }

    public void importCertificateChain( byte[] certificateChain ) 
        throws InvalidCertificateFault, MDSFault
    {
        // The chain bytes reach the proxy without null or length checks, and any AGException
        // becomes MDSFault.
        checkMDSRunning();
        
        try {
            SecurityProxy secProxy = new SecurityProxy();
            secProxy.importCertificateChain(certificateChain);
        }
        catch( AGException e ) {
            LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                    ErrorCode.ADMINWEB_IMPORT_CERT_CHAIN_ERROR );
            _logger.warn( logMsg, e );
            throw new MDSFault( logMsg.toString() );
        }
    }

    /**
     * A Runnable that the shared executor runs. Its flag picks start or stop, and failures are
     * logged at fatal level because the SOAP call has already returned and nobody remains to
     * receive a fault.
     */
    private class StartupThread implements Runnable
    {
        private boolean _startServer;
        
        public StartupThread( boolean startServer )
        { 
            _startServer = startServer;
        }
        
        public void run()
        {
            // When the flag is true the server is started. Otherwise it is stopped with the ADMIN
            // reason, which getServerStatus maps to STOP_BY_ADMIN once recorded.
            if( _startServer ) {
                try {
                    ServerMgr.getInstance().start();
                }
                catch( Throwable e ) {
                    LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                            ErrorCode.ADMINWEB_START_SERVER_ERROR );
                    _logger.fatal( logMsg, e );
                }
            }
            else {
                try {
                    ServerMgr.getInstance().stop( ServerMgr.ServerShutdownReason.ADMIN );
                }
                catch( Throwable e ) {
                    LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.ADMINWEB_NAME, 
                            ErrorCode.ADMINWEB_STOP_SERVER_ERROR );
                    _logger.fatal( logMsg, e );
                }
            }
        }
    }

    /**
     * Only isRunning is tested, so a server in STARTING or STOPPING also gets this fault.
     */
    private void checkMDSRunning() throws MDSFault
    {
        if( !_svrMgr.isRunning() ) {
            throw new MDSFault("MDS Services is stopped!");
        }
    }

    
    
    /**
     * Converts WICA Wiclet to web service AppDetail.
     * @param wic
     *         WICA Wiclet to convert.
     * @return Converted Wiclet.
     */
    private AppDetail toAppDetail( Wiclet wic )
    {
        // Copies every detail field from the Wiclet, including the alert, error and subscription
        // counters that toAppArray leaves out.
        AppDetail app = new AppDetail();
        app.setBackendAlerts( wic.getBackendAlerts() );
        app.setBackendErrors( wic.getBackendErrors() );
        app.setDevicesInstalled( wic.getDevicesProvisioned() );
        app.setDevicesQuarantined( wic.getDevicesQuarantined() );
        app.setID( wic.getWicletID() );
        app.setLocale( wic.getLocale() );
        app.setMsgAlerts( wic.getMsgAlerts() );
        app.setMsgErrors( wic.getMsgErrors() );
        app.setName( wic.getWicletName() );
        app.setQuarantined( wic.isQuarantined() );
        app.setUri( wic.getWicletURI() );
        app.setVersion( wic.getWicletVersion() );
        app.setSubscriptions( wic.getSubscriptions() );
        // Convert the message mode
        if( wic.getMsgDeliveryMode() == MessageDeliveryModes.BEST_EFFORT ) {
            app.setMsgDeliveryMode( MsgDeliveryMode.BEST_EFFORT );              
        }
        else if( wic.getMsgDeliveryMode() == MessageDeliveryModes.RELIABLE ) {
            app.setMsgDeliveryMode( MsgDeliveryMode.RELIABLE );              
        }
        else if( wic.getMsgDeliveryMode() == MessageDeliveryModes.DEFAULT ) {
            app.setMsgDeliveryMode( MsgDeliveryMode.STANDARD );              
        }
        else {
            app.setMsgDeliveryMode( MsgDeliveryMode.UNKNOWN );
        }
        return app;
    }
    
    
    /**
     * Converts WICA Wiclet List to web service App array.
     * @param appList
     *         List of Wiclet list to convert.
     * @return Array of converted Wiclet, or null if the list is empty.
     */
    private App[] toAppArray( List<Wiclet> appList )
    {
        // An empty list gives null, which findApps returns to the client. Otherwise one App is
        // built per Wiclet in list order. Each App carries summary fields, with getAllAlerts in
        // place of the separate alert and error counters that toAppDetail copies.
        int len = appList.size();
        if( len < 1 ) {
            return null;
        }
        
        App[] apps = new App[len];
        for( int i=0; i<len; i++ ) {
            apps[i] = new App();
            Wiclet wic = appList.get(i);
            apps[i].setDevicesInstalled( wic.getDevicesProvisioned() );
            apps[i].setID( wic.getWicletID() );
            apps[i].setLocale( wic.getLocale() );
            apps[i].setQuarantined( wic.isQuarantined() );
            apps[i].setUri( wic.getWicletURI() );
            apps[i].setVersion( wic.getWicletVersion() );
            apps[i].setAlerts( wic.getAllAlerts() );
            apps[i].setDevicesQuarantined( wic.getDevicesQuarantined() );
            apps[i].setName( wic.getWicletName() );
        }
        return apps;
    }
}
