/*
 * Exposes the administration web service operations by passing each call to one of several proxy
 * objects (wiclet, lifecycle, admin, filter, connection-service configuration, security, log and
 * user) and turning their checked exceptions into MDSFault. Most operations call checkMDSRunning
 * first, which rejects the call while the server manager reports the server as not running; the
 * status, ping, server-config, HTTP proxy, database-driver and admin-password operations do not
 * call it directly. On failure, most methods build a LogMessage from an ADMINWEB error code, log
 * it as a warning and throw an MDSFault with that message text, while the application install,
 * upgrade and delete paths pass the proxy exception's own message instead. The static
 * _lastRunningStatus is shared by every instance: getServerStatus reuses it while the server is
 * down and falls back to it when gathering status throws. Wiclet records are mapped to the web
 * service Application type by toApplication and toApplicationArray.
 */
package net.rim.wica.ag.application.admin.ws;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.rim.wica.ag.ServerMgr;
import net.rim.wica.ag.application.admin.proxy.AdminProxy;
import net.rim.wica.ag.application.admin.proxy.CSConfigProxy;
import net.rim.wica.ag.application.admin.proxy.DiscoveryProxy;
import net.rim.wica.ag.application.admin.proxy.FilterProxy;
import net.rim.wica.ag.application.admin.proxy.LifecycleProxy;
import net.rim.wica.ag.application.admin.proxy.LogProxy;
import net.rim.wica.ag.application.admin.proxy.SecurityProxy;
import net.rim.wica.ag.application.admin.proxy.UserProxy;
import net.rim.wica.ag.application.admin.proxy.WicletProxy;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.base.util.Constants;
import net.rim.wica.ag.services.admin.AdminException;
import net.rim.wica.ag.services.admin.ClientAdminPolicy;
import net.rim.wica.ag.services.admin.ServerSettings;
import net.rim.wica.ag.services.application.Wiclet;
import net.rim.wica.ag.services.cs.CSConfigException;
import net.rim.wica.ag.services.filter.FilterType;
import net.rim.wica.ag.services.lifecycle.DeviceWiclet;
import net.rim.wica.common.MessageDeliveryModes;

import org.apache.commons.logging.Log;

/**
 * Administration Wec service implementation class
 * 
 */
public class AdminSoapBindingImpl implements Admin {

    private static Log _logger = LogFactory.getLog(AdminSoapBindingImpl.class);
    /**
     * Static, so every binding instance and every concurrent request sees the same object. It
     * holds the status last built by getServerStatus and starts as an empty ServerStatus, so the
     * stopped-server path and the error fallback have an object to return before any status has
     * been gathered.
     */
    private static ServerStatus _lastRunningStatus = new ServerStatus();
    /**
     * Server manager singleton, captured once when the class loads; its isRunning and getState
     * answers drive checkMDSRunning, ping and getServerStatus.
     */
    private static ServerMgr _svrMgr = ServerMgr.getInstance();

    /**
     * Instance proxies are created with each binding object and reused by all of its calls, unlike
     * the filter, connection-service, security and user proxies, which are created fresh inside
     * each method.
     */
    private WicletProxy _wicProxy = new WicletProxy();
    private LifecycleProxy _devProxy = new LifecycleProxy();
    private AdminProxy _adminProxy = new AdminProxy();
    /**
     * Taken from the discovery proxy's shared instance rather than constructed per binding object.
     */
    private DiscoveryProxy _disProxy = DiscoveryProxy.getInstance();

    /**
     * Stores filterValue under the NOTIFICATION_FILTER type, the same type deleteEventSourceFilter
     * removes from.
     */
    @Override
    public void addEventSourceFilter(String filterValue) throws MDSFault {

        checkMDSRunning();

        try {
            FilterProxy fProxy = new FilterProxy();

            fProxy.createFilter(FilterType.NOTIFICATION_FILTER, filterValue);
        }
        catch (AGException e) {
            // The fault carries the formatted log message rather than the proxy exception text, so
            // a client sees the ADMINWEB error code text.
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                         ErrorCode.ADMINWEB_ADD_EVENT_SOURCE_FILTER_ERROR);
            _logger.warn(logMsg, e);

            throw new MDSFault(logMsg.toString());
        }
    }

    /**
     * Builds the server status in two modes. While the server is running, retrieveAllStatus true
     * gathers health from the log proxy and counts from the device and wiclet proxies, while false
     * sets only a NORMAL running status. While it is not running, the cached status from the
     * previous call is returned with its running status replaced, so its counts are those of the
     * last full retrieval; for example, after a call that reported 5 devices online, a call made
     * once the server has stopped still reports 5 online together with STOPPED.
     */
    @Override
    public ServerStatus getServerStatus(boolean retrieveAllStatus) throws MDSFault {

        ServerStatus agStatus = new ServerStatus();

        try {

            if (!_svrMgr.isRunning()) {

                // This assigns the shared cached object itself, not a copy, so the setters that
                // follow change _lastRunningStatus in place for every caller.
                agStatus = _lastRunningStatus;

                ServerMgr.State state = _svrMgr.getState();

                // A state other than STARTING, STOPPING or STOPPED leaves whatever running status
                // the cached object already had.
                if (state == ServerMgr.State.STARTING) {

                    agStatus.setRunningStatus(RunningStatus.STARTING);
                }
                else if (state == ServerMgr.State.STOPPING) {

                    agStatus.setRunningStatus(RunningStatus.STOPPING);
                }
                else if (state == ServerMgr.State.STOPPED) {

                    agStatus.setRunningStatus(RunningStatus.STOPPED);
                }
            }
            else {

                if (retrieveAllStatus) {
                    LogProxy logProxy = new LogProxy();

                    // Fatal log entries take precedence over errors: any fatal gives ERROR, errors
                    // without a fatal give WARNING, and neither gives NORMAL.
                    if (logProxy.isFatalHappened()) {
                        agStatus.setRunningStatus(RunningStatus.ERROR);
                    }
                    else if (logProxy.isErrorHappened()) {
                        agStatus.setRunningStatus(RunningStatus.WARNING);
                    }
                    else {
                        agStatus.setRunningStatus(RunningStatus.NORMAL);
                    }

                    agStatus.setDevicesOnline(_devProxy.getOnlineDeviceCount());
                    agStatus.setDevicesOffline(_devProxy.getOfflineDeviceCount());
                    agStatus.setDevicesLowMemory(_devProxy.getLowMemoryDeviceCount());
                    agStatus.setAppsInstalled(_wicProxy.getProvisionedWiclets());
                    agStatus.setAppsQuarantined(_wicProxy.getQuarantinedWiclets());
                    // The pending message count is reported as the constant 0 rather than read
                    // from any proxy.
                    agStatus.setMsgsPending(0);
                }
                else {

                    // Only the running status is set here, so the count fields keep whatever
                    // values a newly constructed ServerStatus holds.
                    agStatus.setRunningStatus(RunningStatus.NORMAL);
                }
            }//end if MDS running

            //Set server down information
            Calendar cal = Calendar.getInstance();
            // These defaults stand whenever no stop time has been recorded or the recorded reason
            // matches none of the known shutdown reasons.
            agStatus.setLastServerStopReason("Not available.");
            agStatus.setLastServerStopReasonCode(ServerStopReason.NOT_AVAILABLE);

            // A stop time of zero or less counts as no recorded stop, and the calendar is then set
            // to the epoch instead.
            if (ServerMgr.getInstance().getLastServerStopTime() > 0) {

                cal.setTimeInMillis(ServerMgr.getInstance().getLastServerStopTime());

                String str = ServerMgr.getInstance().getLastServerStopReason();
                agStatus.setLastServerStopReason(str);

                if (str != null) {

                    // The reason text is stored as given above; only ADMIN, DB_ERROR and
                    // PROCESS_SHUTDOWN map to a specific code, and any other reason keeps
                    // NOT_AVAILABLE.
                    ServerMgr.ServerShutdownReason reason = ServerMgr.ServerShutdownReason.findById(str);

                    if (reason.equals(ServerMgr.ServerShutdownReason.ADMIN)) {
                        agStatus.setLastServerStopReasonCode(ServerStopReason.STOP_BY_ADMIN);
                    }
                    else if (reason.equals(ServerMgr.ServerShutdownReason.DB_ERROR)) {
                        agStatus.setLastServerStopReasonCode(ServerStopReason.STOP_ON_DB_ERROR);
                    }
                    else if (reason.equals(ServerMgr.ServerShutdownReason.PROCESS_SHUTDOWN)) {
                        agStatus.setLastServerStopReasonCode(ServerStopReason.STOP_BY_CONTAINER);
                    }
                }
            }
            else {
                // Epoch time, in place of a real stop time, when no stop has been recorded.
                cal.setTimeInMillis(0);
            }

            agStatus.setLastServerStopTime(cal);

            // Caches this result so the next call made while the server is down, or one whose
            // status gathering fails, can answer from it.
            _lastRunningStatus = agStatus;
        }
        catch (Throwable ex) {

            // Any Throwable is caught here, including runtime exceptions from the proxies, so
            // gathering status turns into either a fault or a fallback answer.
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                         ErrorCode.ADMINWEB_GET_STATUS_ERROR);
            logMsg.addException(ex);

            _logger.warn(logMsg, ex);

            // With no cached status the failure is reported as a fault; otherwise the caller gets
            // the cached status instead of an error.
            if (_lastRunningStatus == null) {
                throw new MDSFault(logMsg.toString());
            }
            else {

                agStatus = _lastRunningStatus;

                // A cached NORMAL is reported as WARNING so the client can still see that
                // something failed; other running statuses pass through, and the change is made on
                // the shared cached object.
                if (agStatus.getRunningStatus().equals(RunningStatus.NORMAL)) {

                    agStatus.setRunningStatus(RunningStatus.WARNING);
                }
            }
        }

        return agStatus;
    }

    /**
     * Lighter than getServerStatus: it reads only the server manager state and touches neither the
     * cached status nor any proxy. A not-running state other than the three named ones falls
     * through to NORMAL.
     */
    @Override
    public RunningStatus ping() throws MDSFault {

        try {

            if (!_svrMgr.isRunning()) {

                ServerMgr.State state = _svrMgr.getState();

                if (state == ServerMgr.State.STARTING) {

                    return RunningStatus.STARTING;
                }
                else if (state == ServerMgr.State.STOPPING) {

                    return RunningStatus.STOPPING;
                }
                else if (state == ServerMgr.State.STOPPED) {

                    return RunningStatus.STOPPED;
                }
            }
            return RunningStatus.NORMAL;
        }
        catch (Throwable ex) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                         ErrorCode.ADMINWEB_GET_STATUS_ERROR);
            logMsg.addException(ex);

            _logger.warn(logMsg, ex);

            throw new MDSFault(logMsg.toString());
        }
    }

    /**
     * Looks up the wiclet by ID and converts it with toApplication; AGException from the lookup
     * becomes an MDSFault.
     */
    @Override
    public Application getApp(long appID) throws MDSFault, AppNotFoundFault {

        checkMDSRunning();

        try {
            return toApplication(_wicProxy.findWiclet(appID));
        }
        catch (AGException e) {

            LogMessage logMsg =
                    LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME, ErrorCode.ADMINWEB_GET_APP_ERROR);

            _logger.warn(logMsg, e);

            throw new MDSFault(logMsg.toString());
        }
    }

    /**
     * Pushes a delete of the application identified by uri, version and vendor to one device, and
     * returns 0 whenever the push does not throw.
     */
    @Override
    public long unInstallApplication(String uri, String version, Vendor vendor, String devicePIN)
            throws MDSFault, AppNotFoundFault {

        checkMDSRunning();

        try {
            _adminProxy.pushApplicationDelete(uri, version, vendor, devicePIN);
        }
        catch (AGException e) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                         ErrorCode.ADMINWEB_DELETE_APP_ERROR);

            _logger.warn(logMsg, e);
            // Unlike most methods here, the fault carries the proxy exception's message, so the
            // client sees the underlying cause text.
            throw new MDSFault(e.getMessage());
        }

        return 0;
    }

    /**
     * Returns the value from pushApplicationInstall unchanged; isInstallRequired is passed
     * straight through to the admin proxy.
     */
    @Override
    public long installApplication(String uri, String version, Vendor vendor, String bundleURL,
            String devicePIN, boolean isInstallRequired) throws MDSFault, AppNotFoundFault,
            AppProvisionFault {

        checkMDSRunning();

        try {
            return _adminProxy.pushApplicationInstall(uri,
                                                      version,
                                                      vendor,
                                                      bundleURL,
                                                      devicePIN,
                                                      isInstallRequired);

        }
        catch (AGException e) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                         ErrorCode.ADMINWEB_INSTALL_APP_ERROR);

            _logger.warn(logMsg, e);
            throw new MDSFault(e.getMessage());
        }
    }

    /**
     * Same flow as installApplication, but through pushApplicationUpgrade and with no
     * install-required flag.
     */
    @Override
    public long upgradeApplication(String uri, String version, Vendor vendor, String bundleURL,
            String devicePIN) throws MDSFault, AppNotFoundFault, AppProvisionFault {

        checkMDSRunning();

        try {
            return _adminProxy.pushApplicationUpgrade(uri, version, vendor, bundleURL, devicePIN);
        }
        catch (AGException e) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                         ErrorCode.ADMINWEB_UPGRADE_APP_ERROR);

            _logger.warn(logMsg, e);
            throw new MDSFault(e.getMessage());
        }
    }

    /**
     * Fetches one device's detail by PIN, passing true as the proxy's second argument.
     */
    @Override
    public DeviceDetail getDevice(String devicePIN) throws DeviceNotFoundFault, MDSFault {

        checkMDSRunning();

        try {
            return _devProxy.getDevice(devicePIN, true);
        }
        catch (AGException e) {

            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                         ErrorCode.ADMINWEB_GET_DEVICE_ERROR);

            _logger.warn(logMsg, e);
            throw new MDSFault(logMsg.toString());
        }
    }

    /**
     * Only the server-running check can fault here: any Exception from the push, including runtime
     * exceptions, is logged and dropped, so the caller cannot tell whether the query reached the
     * devices.
     */
    @Override
    public void queryRuntimeStatus(String[] pins) throws MDSFault {

        checkMDSRunning();

        try {
            _adminProxy.pushREStatusQuery(pins);
        }
        catch (Exception e) {
            _logger.warn("Failed to push runtime status query to devices", e);
        }

    }

    /**
     * Also called by getServerConfig, which relies on this method's own running check and fault
     * handling.
     */
    @Override
    public ConnectionService[] getAllConnectionServices() throws MDSFault {

        checkMDSRunning();

        try {
            CSConfigProxy csProxy = new CSConfigProxy();

            return csProxy.getAllCS();
        }
        catch (CSConfigException e) {

            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                         ErrorCode.ADMINWEB_GET_CONN_SERVICES_ERROR);

            _logger.warn(logMsg, e);
            throw new MDSFault(logMsg.toString());
        }
    }

    @Override
    public void addOrUpdateConnectionService(String url, int maxLen, boolean isCentralPush)
            throws InvalidInputFault, MDSFault {

    }

    @Override
    public void deleteConnectionService(String connURL) throws MDSFault, ConnServiceInUseFault,
            InvalidInputFault {
    }

    /**
     * Every entry is logged before the proxy replaces the whole connection-service set. The loop
     * reads each element, so a null array or element throws a NullPointerException, which the
     * CSConfigException handler does not catch.
     */
    @Override
    public void setAllConnectionServices(ConnectionService[] connServices) throws MDSFault {

        checkMDSRunning();

        try {
            _logger.info("Admin resets all MDS-CS settings");

            for (ConnectionService cs : connServices) {
                _logger.info("MDS-CS: " + cs.getUrl() + ", max size: " + cs.getMaxMsgLength()
                        + ", push server: " + cs.isCentralPush());
            }

            CSConfigProxy csProxy = new CSConfigProxy();
            csProxy.setAllCS(connServices);
        }
        catch (CSConfigException e) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                         ErrorCode.ADMINWEB_ADD_CONN_SERVICE_ERROR);

            _logger.warn(logMsg, e);
            throw new MDSFault(logMsg.toString());
        }

    }

    /**
     * Updates the central push initiator account. saveServerConfig also reaches this method when
     * its input carries push initiator settings, so the running check here applies to that path
     * too.
     */
    @Override
    public void setPushInitiator(String username, String password) throws InvalidInputFault,
            MDSFault {

        checkMDSRunning();

        try {

            _adminProxy.updatePushInitiatorServerSettings(username, password);
        }
        catch (AdminException e) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                         ErrorCode.ADMINWEB_SET_PUSH_INITIATOR_ERROR);

            // Only the username is attached to the log message as a parameter; the password is
            // left out of the logged details.
            logMsg.addParm(ErrorCode.PARM_USERNAME, username);
            logMsg.addException(e);

            _logger.warn(logMsg, e);
            throw new MDSFault(logMsg.toString());
        }
    }
    
    /**
     * Returns the username only from the current server settings. The failure path reuses the
     * set-push-initiator error code.
     */
    @Override
    public String getPushInitiator() throws MDSFault {

        checkMDSRunning();

        try {

            return _adminProxy.getServerSettings().getCentralPushInitiatorUsername();
        }
        catch (AdminException e) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                         ErrorCode.ADMINWEB_SET_PUSH_INITIATOR_ERROR);
            
            logMsg.addException(e);

            _logger.warn(logMsg, e);
            throw new MDSFault(logMsg.toString());
        }
        
    }

    @Override
    public Filter[] getAllEventSourceFilters() throws MDSFault {
        checkMDSRunning();
        try {
            FilterProxy fProxy = new FilterProxy();

            return fProxy.getAllEventSourceFilters();
        }
        catch (AGException e) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                         ErrorCode.ADMINWEB_FIND_EVENT_SOURCE_FILTERS_ERROR);

            _logger.warn(logMsg, e);
            throw new MDSFault(logMsg.toString());
        }
    }

    /**
     * Removes filterValue under NOTIFICATION_FILTER, the type addEventSourceFilter uses when
     * storing.
     */
    @Override
    public void deleteEventSourceFilter(String filterValue) throws MDSFault {

        checkMDSRunning();

        try {
            FilterProxy fProxy = new FilterProxy();

            fProxy.removeFilter(FilterType.NOTIFICATION_FILTER, filterValue);
        }
        catch (AGException e) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                         ErrorCode.ADMINWEB_DELETE_EVENT_SOURCE_FILTER_ERROR);
            _logger.warn(logMsg, e);
            throw new MDSFault(logMsg.toString());
        }
    }

    /**
     * The proxy returns a raw List, which is copied into an array by casting each element; an
     * element of another type would throw ClassCastException, and an empty list gives an empty
     * array.
     */
    @Override
    public ClientAdminPolicy[] getAllDevicePolicies() throws MDSFault {
        checkMDSRunning();
        try {

            List l = _adminProxy.findAllClientAdminPolicies();
            ClientAdminPolicy[] policies = new ClientAdminPolicy[l.size()];
            for (int i = 0; i < l.size(); i++) {
                policies[i] = (ClientAdminPolicy) l.get(i);
            }

            return policies;

        }
        catch (AGException e) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                         ErrorCode.ADMINWEB_FIND_POLICIES_ERROR);
            _logger.warn(logMsg, e);
            throw new MDSFault(logMsg.toString());
        }
    }

    /**
     * Returns whatever the admin proxy returns for the ID; AGException becomes an MDSFault.
     */
    @Override
    public ClientAdminPolicy getDevicePolicy(long policyID) throws MDSFault, PolicyNotFoundFault {
        checkMDSRunning();
        try {

            return _adminProxy.getClientAdminPolicy(policyID);

        }
        catch (AGException e) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                         ErrorCode.ADMINWEB_GET_POLICY_ERROR);
            _logger.warn(logMsg, e);
            throw new MDSFault(logMsg.toString());
        }
    }

    /**
     * The policy's ID and name are read for logging before the proxy call, so a null policy throws
     * NullPointerException before any store is attempted.
     */
    @Override
    public void addOrUpdateDevicePolicy(ClientAdminPolicy policy) throws MDSFault,
            InvalidInputFault, PolicyNotFoundFault {

        checkMDSRunning();

        try {
            _logger.info("Admin add/update policy, id= " + policy.getID() + ", name="
                    + policy.getName());
            _adminProxy.createOrUpdateDevicePolicy(policy);

        }
        catch (AGException e) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                         ErrorCode.ADMINWEB_UPDATE_POLICY_ERROR);

            _logger.warn(logMsg, e);
            throw new MDSFault(logMsg.toString());
        }
    }

    /**
     * Logs the ID and then asks the admin proxy to delete it; AGException becomes an MDSFault.
     */
    @Override
    public void deleteDevicePolicy(long policyID) throws MDSFault, PolicyInUseFault {
        checkMDSRunning();
        try {
            _logger.info("Admin deletes Policy:" + policyID);
            _adminProxy.deleteDevicePolicy(policyID);
        }
        catch (AGException e) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                         ErrorCode.ADMINWEB_DELETE_POLICY_ERROR);

            _logger.warn(logMsg, e);
            throw new MDSFault(logMsg.toString());
        }
    }

    /**
     * A null or empty device array returns quietly after the running check. Otherwise the policy
     * is first created or updated through the admin proxy and only then assigned to the devices by
     * its ID, so the assignment works on the version just stored.
     */
    @Override
    public void assignPolicyToDevice(String[] devices, ClientAdminPolicy policy) throws MDSFault {

        checkMDSRunning();
        if (null == devices || devices.length < 1) {
            return;
        }

        try {

            // Builds a space-separated PIN list purely for the log line; each PIN is followed by a
            // space, including the last.
            StringBuffer sbuf = new StringBuffer();
            for (String str : devices) {
                sbuf.append(str + " ");
            }
            _logger.info("Admin pushes policy id=" + policy.getID() + " to devices: "
                    + sbuf.toString());
            _adminProxy.createOrUpdateDevicePolicy(policy);

            // PolicyNotFoundFault from the assignment is caught in this inner block and reported
            // with the same assign-policy error code as AGException.
            try {
                _adminProxy.assignPolicyToDevice(devices, policy.getID());
            }
            catch (PolicyNotFoundFault f) {
                LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                             ErrorCode.ADMINWEB_ASSIGN_POLICY_ERROR);
                _logger.warn(logMsg, f);
                throw new MDSFault(logMsg.toString());
            }
        }
        catch (AGException e) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                         ErrorCode.ADMINWEB_ASSIGN_POLICY_ERROR);
            _logger.warn(logMsg, e);
            throw new MDSFault(logMsg.toString());
        }

    }

    /**
     * Gathers the full configuration. There is no running check of its own, but the nested calls
     * to getAllConnectionServices, getAllEventSourceFilters, getAllDevicePolicies and
     * findAllCertificates each check, so a stopped server fails there after the settings have been
     * read.
     */
    @Override
    public ServerConfig getServerConfig() throws MDSFault {

        try {

            ServerSettings s = _adminProxy.getServerSettings();

            ArrayList<GeneralSetting> list = new ArrayList<GeneralSetting>();

            // Booleans are sent as the strings "true" or "false", which saveServerConfig turns
            // back into booleans with Boolean.parseBoolean.
            GeneralSetting p = new GeneralSetting(ServerConfigProperty.AllOW_SSL_BACKENDS,
                                                  PropertyType.BOOLEAN,
                                                  Boolean.toString(s.allowSslBackends()));
            list.add(p);

            p =
                    new GeneralSetting(ServerConfigProperty.ALLOW_UNSIGNED_APPS,
                                       PropertyType.BOOLEAN,
                                       Boolean.toString(s.allowUnsignedApps()));
            list.add(p);

            p =
                    new GeneralSetting(ServerConfigProperty.SERVER_SECURE_URL,
                                       PropertyType.STRING,
                                       s.getSecureUrl());
            list.add(p);

            p = new GeneralSetting(ServerConfigProperty.SERVER_URL, PropertyType.STRING, s.getUrl());
            list.add(p);

            p =
                    new GeneralSetting(ServerConfigProperty.SERVER_VERSION,
                                       PropertyType.STRING,
                                       s.getVersion());
            list.add(p);

            // The push initiator username and password appear in the list only when set, so the
            // result holds five settings at minimum and seven at most.
            if (s.getCentralPushInitiatorUsername() != null) {
                p =
                        new GeneralSetting(ServerConfigProperty.PI_USERNAME,
                                           PropertyType.STRING,
                                           s.getCentralPushInitiatorUsername());
                list.add(p);
            }

            if (s.getCentralPushInitiatorPassword() != null) {
                p =
                        new GeneralSetting(ServerConfigProperty.PI_PASSWORD,
                                           PropertyType.STRING,
                                           s.getCentralPushInitiatorPassword());
                list.add(p);
            }

            ServerConfig conf = new ServerConfig();

            // toArray with a zero-length array returns a new array sized to the list.
            conf.setServerSettings(list.toArray(new GeneralSetting[0]));

            conf.setCs(getAllConnectionServices());

            conf.setFilters(getAllEventSourceFilters());

            // A null filter is passed to both the HTTP proxy and database driver lookups.
            conf.setHttpProxys(getAllHttpProxies(null));

            conf.setJdbdDrivers(findDatabaseDriver(null));

            conf.setPolicies(getAllDevicePolicies());

            conf.setTrustCerts(findAllCertificates());

            return conf;

        }
        catch (AGException e) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                         ErrorCode.ADMINWEB_LOAD_SERVER_SETTINGS_ERROR);
            _logger.warn(logMsg, e);
            throw new MDSFault(logMsg.toString());
        }

    }

    /**
     * Starts from the current SSL and unsigned-app values and applies only recognised setting
     * names; any other name is ignored. Boolean settings count as changed only when they differ
     * from the current value. For example, with SSL backends currently false, an entry with value
     * "TRUE" parses to true (parseBoolean ignores case), marks the change, and
     * updateServerSettings receives the old unsigned-app value and true; a value such as "yes"
     * parses to false.
     */
    @Override
    public void saveServerConfig(GeneralSetting[] serverConfig) throws MDSFault, InvalidInputFault {

        // A null or empty array is rejected before the server settings are read.
        if (serverConfig == null || serverConfig.length < 1) {

            throw new InvalidInputFault("Empty input!");
        }

        try {

            ServerSettings oldSetting = _adminProxy.getServerSettings();

            boolean allowSSL = oldSetting.allowSslBackends();
            boolean allowUnsignApps = oldSetting.allowUnsignedApps();
            // Both start as null, so a request that carries only the username sends a null
            // password to setPushInitiator, and the reverse.
            String piUser = null;
            String piPassword = null;

            boolean changed = false;
            boolean piChanged = false;

            for (GeneralSetting s : serverConfig) {

                if (s.getName().equals(ServerConfigProperty.AllOW_SSL_BACKENDS)) {

                    boolean value = Boolean.parseBoolean(s.getValue());

                    // With duplicate entries for the same name, each is compared with the value
                    // left by the previous one, so the last entry wins.
                    if (value != allowSSL) {
                        allowSSL = value;
                        changed = true;
                    }
                }
                else if (s.getName().equals(ServerConfigProperty.ALLOW_UNSIGNED_APPS)) {

                    boolean value = Boolean.parseBoolean(s.getValue());

                    if (value != allowUnsignApps) {
                        allowUnsignApps = value;
                        changed = true;
                    }
                }
                else if (s.getName().equals(ServerConfigProperty.PI_USERNAME)) {

                    piUser = s.getValue();
                    piChanged = true;
                }
                else if (s.getName().equals(ServerConfigProperty.PI_PASSWORD)) {

                    piPassword = s.getValue();
                    piChanged = true;
                }
            }

            // The push initiator update runs before the boolean settings; if it throws an
            // MDSFault, the boolean update below is never reached.
            if (piChanged) {
                //call push initiator admin to update push initiator account
                setPushInitiator(piUser, piPassword);
            }

            if (changed) {
                // Note the argument order: the unsigned-app flag comes first, then the SSL flag.
                _adminProxy.updateServerSettings(allowUnsignApps, allowSSL);
            }

        }
        catch (AGException e) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                         ErrorCode.ADMINWEB_SAVE_SERVER_SETTINGS_ERROR);
            _logger.warn(logMsg, e);
            throw new MDSFault(logMsg.toString());
        }

    }

    @Override
    public Certificate[] findAllCertificates() throws MDSFault {

        checkMDSRunning();

        try {
            SecurityProxy secProxy = new SecurityProxy();

            // Returns whatever the security proxy returns; AGException becomes an MDSFault.
            return secProxy.findAllCertificates();

        }
        catch (AGException e) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                         ErrorCode.ADMINWEB_FIND_CERTS_ERROR);
            _logger.warn(logMsg, e);
            throw new MDSFault(logMsg.toString());
        }

    }

    /**
     * A null alias returns null after the running check. Otherwise the alias is trimmed and
     * lowercased before lookup, so " MyCert " is looked up as "mycert".
     */
    @Override
    public Certificate findCertificate(String alias) throws MDSFault {

        checkMDSRunning();

        try {

            if (alias == null) {
                return null;
            }

            SecurityProxy secProxy = new SecurityProxy();

            return secProxy.getCertificate(alias.trim().toLowerCase());
        }
        catch (AGException e) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                         ErrorCode.ADMINWEB_GET_CERT_ERROR);
            _logger.warn(logMsg, e);
            throw new MDSFault(logMsg.toString());
        }
    }

    /**
     * The running check comes before input validation, so a stopped server reports MDSFault even
     * for invalid input. A blank alias and a missing or empty certificate both produce the same
     * "Invalid alias." message.
     */
    @Override
    public void addCertificate(String alias, byte[] cert) throws InvalidInputFault, MDSFault {
        checkMDSRunning();

        if (alias == null || alias.trim().length() < 1 || cert == null || cert.length < 1) {
            throw new InvalidInputFault("Invalid alias.");
        }

        try {
            SecurityProxy secProxy = new SecurityProxy();

            secProxy.addCertificate(alias, cert);
        }
        catch (AGException e) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                         ErrorCode.ADMINWEB_ADD_CERT_ERROR);
            _logger.warn(logMsg, e);
            throw new MDSFault(logMsg.toString());
        }

    }

    @Override
    public void deleteCertificate(String alias) throws MDSFault {

        checkMDSRunning();

        try {
            SecurityProxy secProxy = new SecurityProxy();

            // The alias is passed to the proxy as given, with no trimming or null check here.
            secProxy.removeCertificate(alias);
        }
        catch (AGException e) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                         ErrorCode.ADMINWEB_DELETE_CERT_ERROR);
            _logger.warn(logMsg, e);
            throw new MDSFault(logMsg.toString());
        }

    }

    /**
     * No running check; the filter, null when called from getServerConfig, is passed straight to
     * the admin proxy.
     */
    @Override
    public HttpProxyInfo[] getAllHttpProxies(HttpProxyFilter httpProxyFilter) throws MDSFault {
        try {
            return _adminProxy.getAllHttpProxies(httpProxyFilter);
        }
        catch (AGException e) {
            LogMessage logMsg =
                    LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                             ErrorCode.ADMINWEB_GET_ALL_HTTP_PROXIES_ERROR);
            _logger.warn(logMsg, e);
            throw new MDSFault(logMsg.toString());
        }
    }

    /**
     * No running check; the array is handed to the admin proxy unchanged and AGException becomes
     * an MDSFault.
     */
    @Override
    public void setAllHttpProxies(HttpProxyInfo[] httpProxies) throws MDSFault,
            OperationWithArrayFault {
        try {
            _adminProxy.setAllHttpProxies(httpProxies);
        }
        catch (AGException e) {
            LogMessage logMsg =
                    LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                             ErrorCode.ADMINWEB_SET_ALL_HTTP_PROXIES_ERROR);
            _logger.warn(logMsg, e);
            throw new MDSFault(logMsg.toString());
        }
    }

    /**
     * A null array returns before the running check, so it succeeds even while the server is
     * stopped; an empty array still goes to the proxy.
     */
    @Override
    public void unregisterDevice(String[] devicePINs) throws MDSFault {
        if (devicePINs == null) {
            return;
        }

        checkMDSRunning();
        try {
            _devProxy.removeDevice(devicePINs);
        }
        catch (AGException e) {
            LogMessage logMsg =
                    LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                             ErrorCode.ADMINWEB_UNREGISTER_DEVICE_ERROR);
            _logger.warn(logMsg, e);
            throw new MDSFault(logMsg.toString());
        }

    }

    /**
     * No running check; a null array is ignored without any fault.
     */
    @Override
    public void addDatabaseDriver(DatabaseDriverInfo[] dbDrivers) throws MDSFault,
            OperationWithArrayFault, OperationNotSupportedFault {
        try {
            if (dbDrivers != null) {
                _adminProxy.addDatabaseDriver(dbDrivers);
            }
        }
        catch (AGException e) {
            LogMessage logMsg =
                    LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                             ErrorCode.ADMINWEB_ADD_DATABASE_DRIVER_ERROR);
            _logger.warn(logMsg, e);
            throw new MDSFault(logMsg.toString());
        }
    }

    /**
     * Same null handling and lack of a running check as addDatabaseDriver.
     */
    @Override
    public void updateDatabaseDriver(DatabaseDriverInfo[] dbDrivers) throws MDSFault,
            OperationWithArrayFault, OperationNotSupportedFault {
        try {
            if (dbDrivers != null) {
                _adminProxy.updateDatabaseDriver(dbDrivers);
            }
        }
        catch (AGException e) {
            LogMessage logMsg =
                    LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                             ErrorCode.ADMINWEB_UPDATE_DATABASE_DRIVER_ERROR);
            _logger.warn(logMsg, e);
            throw new MDSFault(logMsg.toString());
        }
    }

    /**
     * No running check; getServerConfig calls this with a null filter.
     */
    @Override
    public DatabaseDriverInfo[] findDatabaseDriver(DatabaseDriverFilter dbDriverFilter)
            throws MDSFault {
        try {
            return _adminProxy.findDatabaseDriver(dbDriverFilter);
        }
        catch (AGException e) {
            LogMessage logMsg =
                    LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                             ErrorCode.ADMINWEB_FIND_DATABASE_DRIVER_ERROR);
            _logger.warn(logMsg, e);
            throw new MDSFault(logMsg.toString());
        }
    }

    /**
     * Checks run in order: server running, CN not blank, algorithm not blank, validity of at least
     * one day. keySize is not checked here, and the remaining name fields may be null and are
     * passed through.
     */
    @Override
    public void generateKeyPair(String cn, String o, String ou, String c, String st, String l,
            String algorithm, int keySize, int certificateValidityPeriodDays)
            throws InvalidInputFault, CNMismatchFault, MDSFault {

        checkMDSRunning();

        if (cn == null || cn.trim().length() < 1) {

            throw new InvalidInputFault("Empty CN for generate key!");
        }

        if (algorithm == null || algorithm.trim().length() < 1) {

            // The message includes the raw value, so a null algorithm reads as "Invalid algorithm
            // null".
            throw new InvalidInputFault("Invalid algorithm " + algorithm);
        }

        if (certificateValidityPeriodDays < 1) {

            throw new InvalidInputFault("Invalid certificate validity period days "
                    + certificateValidityPeriodDays);
        }

        try {
            SecurityProxy secProxy = new SecurityProxy();

            secProxy.generateKeyPair(cn,
                                     o,
                                     ou,
                                     c,
                                     st,
                                     l,
                                     algorithm,
                                     keySize,
                                     certificateValidityPeriodDays);
        }
        catch (AGException e) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                         ErrorCode.ADMINWEB_GEN_SERVER_KEYPAIR_ERROR);
            _logger.warn(logMsg, e);
            throw new MDSFault(logMsg.toString());
        }

    }

    /**
     * Only the CN is required; the other name fields go to the security proxy as given, and its
     * Base64 CSR string is returned unchanged.
     */
    @Override
    public String generateBase64EncodedCsr(String cn, String o, String ou, String c, String st,
            String l) throws InvalidInputFault, CNMismatchFault, MDSFault {

        checkMDSRunning();

        if (cn == null || cn.trim().length() < 1) {

            throw new InvalidInputFault("Empty CN for generate key!");
        }

        try {
            SecurityProxy secProxy = new SecurityProxy();

            return secProxy.generateBase64EncodedCsr(cn, o, ou, c, st, l);
        }
        catch (AGException e) {
            LogMessage logMsg =
                    LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME, ErrorCode.ADMINWEB_REQ_CSR_ERROR);
            _logger.warn(logMsg, e);
            throw new MDSFault(logMsg.toString());
        }
    }

    /**
     * The chain bytes are passed through without checks here.
     */
    @Override
    public void importCertificateChain(byte[] certificateChain) throws InvalidCertificateFault,
            MDSFault {

        checkMDSRunning();

        try {
            SecurityProxy secProxy = new SecurityProxy();

            secProxy.importCertificateChain(certificateChain);
        }
        catch (AGException e) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                         ErrorCode.ADMINWEB_IMPORT_CERT_CHAIN_ERROR);
            _logger.warn(logMsg, e);
            throw new MDSFault(logMsg.toString());
        }
    }

    @Override
    public Application[] findApplications(AppSearchOption option, String param) throws InvalidInputFault,
            MDSFault {

        checkMDSRunning();
        // The option is converted before the try block, so anything thrown during the conversion
        // is not wrapped as a search error.
        int searchOption = AdminWSUtil.getOption(option);
        try {
            // toApplicationArray turns an empty result into null, so a search with no matches
            // returns null rather than an empty array.
            return toApplicationArray(_wicProxy.searchApplications(searchOption, param));
        }
        catch (AGException e) {
            LogMessage logMsg =
                    LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME, ErrorCode.ADMINWEB_FIND_APPS_ERROR);
            _logger.warn(logMsg, e);
            throw new MDSFault(logMsg.toString());
        }
    }

    @Override
    public Device[] findDevicesWithAppOption(long appID, DeviceAppSearchOption option)
            throws java.rmi.RemoteException, MDSFault, AppNotFoundFault {
        checkMDSRunning();

        try {

            // The wiclet's type picks the device query: PUSHMARK applications go through the
            // browser push lookup and every other type through the general one, both with the same
            // converted option.
            Wiclet w = _wicProxy.getWiclet(appID);
            int optionValue = AdminWSUtil.getOption(option);

            if (w.getType() == Constants.APPLICATION_TYPE_PUSHMARK) {
                return _devProxy.findDevicesWithBrowserPushApp(w, optionValue);
            }
            else {
                return _devProxy.findDevicesWithAppOption(w, optionValue);
            }
        }
        catch (AGException e) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                         ErrorCode.ADMINWEB_FIND_DEVICES_ERROR);
            _logger.warn(logMsg, e);
            throw new MDSFault(logMsg.toString());
        }
    }

    @Override
    public Device[] findDevices(DeviceSearchOption option, String param)
            throws java.rmi.RemoteException, MDSFault {

        checkMDSRunning();
        try {
            int searchOption = AdminWSUtil.getOption(option);

            // The option is converted inside the try, but only AGException is mapped to a fault.
            return (_devProxy.findDevices(searchOption, param));
        }
        catch (AGException e) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                         ErrorCode.ADMINWEB_FIND_DEVICES_ERROR);
            _logger.warn(logMsg, e);
            throw new MDSFault(logMsg.toString());
        }

    }

    /**
     * Returns the input PINs that belong to registered devices, keeping input order and
     * duplicates. For example, input A, B, A with registered devices A and C gives A, A. A null
     * input returns null, and a null registered list gives an empty array.
     */
    @Override
    public String[] findRegisteredDevices(String[] devicePINs) throws java.rmi.RemoteException,
            MDSFault {

        checkMDSRunning();
        if (devicePINs == null) {
            return null;
        }

        try {
            List<String> list = new ArrayList<String>();

            int option = AdminWSUtil.getOption(DeviceSearchOption.REGISTERED);

            Device[] regdevices = (_devProxy.findDevices(option, null));

            if (regdevices != null) {
                // The map is used only for membership: each registered PIN maps to itself, so a
                // non-null lookup means the PIN is registered.
                HashMap<String, String> devMap = new HashMap<String, String>();

                for (Device dev : regdevices) {
                    devMap.put(dev.getPIN(), dev.getPIN());
                }

                for (String dev : devicePINs) {
                    if (devMap.get(dev) != null) {
                        list.add(dev);
                    }
                }
            }

            return list.toArray(new String[0]);
        }
        catch (AGException e) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                         ErrorCode.ADMINWEB_FIND_DEVICES_ERROR);
            _logger.warn(logMsg, e);
            throw new MDSFault(logMsg.toString());
        }
    }

    @Override
    public String[] findDevicesWithOldAppVersion(String uri, String version, String[] locales)
            throws java.rmi.RemoteException, MDSFault {
        checkMDSRunning();

        // A null or empty uri returns null without querying the proxy.
        if (uri == null || "".equals(uri))
            return null;

        try {
            // First collects PINs of devices holding an older version of the wiclet. Only when
            // that finds none does it query older browser push installs, whose list entries are
            // DeviceWiclet records read through getDevicePIN. For example, zero regular matches
            // and two push matches return those two PINs.
            List devList = _devProxy.findDevicesWithOldWiclet(uri, version, locales);

            String pins[] = new String[devList.size()];

            Iterator itr = devList.iterator();
            int i = 0;

            while (itr.hasNext()) {
                net.rim.wica.ag.services.lifecycle.Device device =
                        (net.rim.wica.ag.services.lifecycle.Device) itr.next();

                pins[i] = device.getPIN();

                i++;
            }//end of while

            if (pins.length < 1) {
                devList = _devProxy.findDevicesWithOldBrowserPushApp(uri, version);

                pins = new String[devList.size()];

                itr = devList.iterator();

                int j = 0;

                while (itr.hasNext()) {
                    DeviceWiclet dw = (DeviceWiclet) itr.next();

                    pins[j] = dw.getDevicePIN();

                    j++;
                }
            }//end if
            return pins;
        }
        catch (AGException e) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                         ErrorCode.ADMINWEB_FIND_DEVICES_ERROR);
            _logger.warn(logMsg, e);
            throw new MDSFault(logMsg.toString());
        }
    }

    /**
     * Removes the wiclet only when no device has it; if any device still has it, the method
     * returns without removing anything and without a fault. The check and the removal are two
     * separate proxy calls.
     */
    @Override
    public void removeUnusedApp(long appID) throws java.rmi.RemoteException, MDSFault, AppNotFoundFault {
        checkMDSRunning();

        try {
            List list = _devProxy.findDevicesWithWiclet(appID);
            if (list.size() > 0) {
                return;
            }

            _wicProxy.removeWiclet(appID);
        }
        catch (AGException e) {
            LogMessage logMsg =
                    LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME, ErrorCode.ADMINWEB_DELETE_APP_ERROR);

            _logger.warn(logMsg, e);
            throw new MDSFault(logMsg.toString());
        }
    }

    /**
     * Pushes an install to each PIN in turn with isInstallRequired set to true. The first failure
     * throws and stops the loop, and earlier pushes stay in effect; for PINs A, B, C where B
     * fails, A has been pushed and C is never tried.
     */
    @Override
    public void installApps(String uri, String version, Vendor vendor, String bundleURL,
            String[] devicePINs) throws java.rmi.RemoteException, MDSFault, AppNotFoundFault, AppProvisionFault {

        checkMDSRunning();

        if (devicePINs == null || devicePINs.length == 0) {
            return;
        }

        for (String pin : devicePINs) {
            try {
                _adminProxy.pushApplicationInstall(uri, version, vendor, bundleURL, pin, true);

            }
            catch (AGException e) {
                LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                             ErrorCode.ADMINWEB_INSTALL_APP_ERROR);

                _logger.warn(logMsg, e);
                throw new MDSFault(e.getMessage());
            }
        }//end for
    }

    /**
     * Same per-PIN loop and stop-on-first-failure behaviour as installApps, using
     * pushApplicationUpgrade.
     */
    @Override
    public void upgradeApps(String uri, String version, Vendor vendor, String bundleURL,
            String[] devicePINs) throws java.rmi.RemoteException, MDSFault, AppNotFoundFault, AppProvisionFault {

        checkMDSRunning();

        if (devicePINs == null || devicePINs.length == 0) {
            return;
        }

        for (int i = 0; i < devicePINs.length; i++) {
            try {
                _adminProxy.pushApplicationUpgrade(uri, version, vendor, bundleURL, devicePINs[i]);
            }
            catch (AGException e) {
                LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                             ErrorCode.ADMINWEB_UPGRADE_APP_ERROR);

                _logger.warn(logMsg, e);
                throw new MDSFault(e.getMessage());
            }
        }

    }

    /**
     * Same per-PIN loop and stop-on-first-failure behaviour as installApps, using
     * pushApplicationDelete.
     */
    @Override
    public void unInstallApps(String uri, String version, Vendor vendor, String[] devicePINs)
            throws java.rmi.RemoteException, MDSFault, AppNotFoundFault {

        checkMDSRunning();

        if (devicePINs == null || devicePINs.length == 0) {
            return;
        }

        for (int i = 0; i < devicePINs.length; i++) {
            try {
                _adminProxy.pushApplicationDelete(uri, version, vendor, devicePINs[i]);
            }
            catch (AGException e) {
                LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                             ErrorCode.ADMINWEB_DELETE_APP_ERROR);

                _logger.warn(logMsg, e);
                throw new MDSFault(e.getMessage());
            }
        }

    }

    /**
     * No running check; updates the password of the account named "admin". Only MDSFault is
     * caught, and it is logged and rethrown unchanged, so the caller gets the user proxy's own
     * fault.
     */
    @Override
    public void setAdminPassword(String newPassword) throws RemoteException, InvalidInputFault,
            MDSFault {

        try {
            UserProxy userProxy = new UserProxy();

            userProxy.updateUserPassword("admin", newPassword);
        }
        catch (MDSFault e) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.ADMINWEB_NAME,
                                                         ErrorCode.ADMINWEB_UPDATE_ADMIN_PASS_ERROR);
            _logger.warn(logMsg, e);
            throw e;
        }

    }

    /**
     * Guard used at the start of most operations; the fault carries the MDSIS_DOWN code, so
     * clients can tell a stopped server apart from other failures.
     */
    private void checkMDSRunning() throws MDSFault {

        if (!_svrMgr.isRunning()) {

            throw new MDSFault(AdminWSUtil.MDSIS_DOWN, "MDS Services is stopped!");
        }

    }

    /**
     * Copies the wiclet's fields into a new Application, maps its delivery mode code onto the web
     * service enum, converts the provision date into a Calendar and resolves the type through
     * Constants.getApplicationType.
     */
    private Application toApplication(Wiclet wic) {

        Application app = new Application();

        app.setDevicesInstalled(wic.getDevicesProvisioned());
        app.setID(wic.getWicletID());
        app.setLocale(wic.getLocale());
        app.setName(wic.getWicletName());
        app.setUri(wic.getWicletURI());
        app.setVersion(wic.getWicletVersion());
        app.setSubscriptions(wic.getSubscriptions());

        // delivery mode codes: 2 = best effort, 1 = reliable, 0 = standard
        if (wic.getMsgDeliveryMode() == MessageDeliveryModes.BEST_EFFORT) {
            app.setMsgDeliveryMode(MsgDeliveryMode.BEST_EFFORT);
        }
        else if (wic.getMsgDeliveryMode() == MessageDeliveryModes.RELIABLE) {
            app.setMsgDeliveryMode(MsgDeliveryMode.RELIABLE);
        }
        else if (wic.getMsgDeliveryMode() == MessageDeliveryModes.DEFAULT) {
            app.setMsgDeliveryMode(MsgDeliveryMode.STANDARD);
        }
        else {
            // Any delivery mode code other than the three named constants is reported as UNKNOWN.
            app.setMsgDeliveryMode(MsgDeliveryMode.UNKNOWN);
        }

        app.setVendor(wic.getVendor());

        // The Calendar uses the default time zone and locale and is then set to the provision
        // date's millisecond value.
        Calendar cal = GregorianCalendar.getInstance();

        cal.setTimeInMillis(wic.getProvisionDate().getTime());

        app.setProvisionDate(cal);
        app.setType(Constants.getApplicationType(wic.getType()));
        app.setMultiDomain(wic.isMultiDomain());

        return app;
    }

    /**
     * Converts each wiclet in list order with toApplication; an empty list returns null rather
     * than an empty array.
     */
    private Application[] toApplicationArray(List<Wiclet> appList) {

        int len = appList.size();

        if (len < 1) {
            return null;
        }

        Application[] apps = new Application[len];

        for (int i = 0; i < len; i++) {

            Wiclet wic = appList.get(i);

            apps[i] = toApplication(wic);
        }

        return apps;
    }

}
