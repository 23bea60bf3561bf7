/*
 * Declares a remote management contract as a java.rmi.Remote interface whose operations report
 * failures as typed faults, with MDSFault on every one. Beyond what Admin offers, it adds
 * pending-message and message-monitor control keyed by a message type and id. It also adds
 * scheduled install, upgrade, uninstall and quarantine with expiry values, depot discovery through
 * the v1 inquiry types, subscriptions, log level control and a WSDL revision number. Parameter
 * names are descriptive, and several operations take a pins array alongside the application or
 * policy they act on.
 */
package net.rim.wica.ag.application.admin.ws;

import java.rmi.RemoteException;
import java.util.Calendar;

public interface AdminMgmt extends java.rmi.Remote {
	/**
	 * showDetail is the only argument, matching Admin.getServerStatus apart from the parameter
	 * name.
	 */
	public net.rim.wica.ag.application.admin.ws.ServerStatus getServerStatus(boolean showDetail) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    public net.rim.wica.ag.application.admin.ws.RunningStatus ping() throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    
    /**
     * getPendingMessageCount and purgePendingMessages share the (messageType, messageId) key, and
     * both declare InvalidInputFault for a key the server refuses.
     */
    public int getPendingMessageCount(String messageType, long messageId) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, 
    			InvalidInputFault;
    public void purgePendingMessages(String messageType, long messageId) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, 
    			InvalidInputFault;
    
    /**
     * A monitor is started and deleted by the same key, but stopMessageMonitor takes no arguments
     * and declares no input fault.
     */
    public void startMessageMonitor(String messageType, long messageId) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, 
    			InvalidInputFault;
    public void stopMessageMonitor() throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    public void deleteMessageMonitor(String messageType, long messageId) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault,
    			InvalidInputFault;
    
    /**
     * Filters by a Calendar range plus arrays of pins and message types; InvalidInputFault covers
     * arguments the server refuses.
     */
    public MonitoredMessage[] findMonitoredMessages(Calendar startDate, Calendar endDate, String[] pins, String[] msgTypes) throws java.rmi.RemoteException, 
    							net.rim.wica.ag.application.admin.ws.MDSFault, InvalidInputFault;
    
    /**
     * Takes no filter, unlike findMonitoredMessages; getAllMonitors below lists monitors as a
     * MonitorInfo array.
     */
    public void purgeMonitoredMessages() throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    
	public MonitorInfo[] getAllMonitors() throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    
    /**
     * Returns App summaries, while getApp returns an AppDetail for one id; Admin.findApplications
     * returns the separate Application type.
     */
    public net.rim.wica.ag.application.admin.ws.App[] findApps(net.rim.wica.ag.application.admin.ws.AppSearchOption searchOption, java.lang.String criteria) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.InvalidInputFault;
    
    public net.rim.wica.ag.application.admin.ws.AppDetail getApp(long appId) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.AppNotFoundFault;
    
    /**
     * Carries two Calendar values, an option, a pins array and the int pair validity and exprType.
     * InvalidScheduleFault is declared apart from InvalidInputFault, so schedule problems and
     * other bad input come back as different faults.
     */
    public void uninstallApp(long appId, Calendar pushTime, UninstallOption option, String[] pins, Calendar startTime, int validity, int exprType) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.AppNotFoundFault, InvalidInputFault, InvalidScheduleFault;
    /**
     * Quarantine and unquarantine each come in two forms: one applies an option object to the app,
     * the other takes an explicit pins array. All four share the validity and exprType pair and
     * declare AppNotFoundFault.
     */
    public void quarantineApp(long appId, QuarantineAppOption option, int validity, int exprType) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.AppNotFoundFault;
    public void quarantineAppOnDevices(long appId, String[] pins, int validity, int exprType) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.AppNotFoundFault;
    public void unQuarantineApp(long appId, UnquarantineAppOption option, int validity, int exprType) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.AppNotFoundFault;
    public void unQuarantineAppOnDevices(long appId, String[] pins, int validity, int exprType) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.AppNotFoundFault;
    
    /**
     * Declares AppInUseFault as well as AppNotFoundFault, so callers have two distinct refusals to
     * handle.
     */
    public void removeUnusedApp(long applicationId) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.AppInUseFault, net.rim.wica.ag.application.admin.ws.AppNotFoundFault;
    
    /**
     * findAvailableApps and findAvailableApps1 are parallel searches over the v1 inquiry types.
     * One uses AppSearchCriteria and AppInfo, the other the AppSearchCriteria1 and AppInfo1
     * variants, so a change to one signature leaves the other unchanged.
     */
    public net.rim.wica.ag.application.discovery.ws.inquiry.v1.AppInfo[] findAvailableApps(net.rim.wica.ag.application.discovery.ws.inquiry.v1.AppSearchCriteria wSearchCriteria) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    
    public net.rim.wica.ag.application.discovery.ws.inquiry.v1.AppInfo1[] findAvailableApps1(net.rim.wica.ag.application.discovery.ws.inquiry.v1.AppSearchCriteria1 wSearchCriteria) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    
    /**
     * Keyed by a URI string rather than a numeric id, and declares AppNotFoundFault.
     */
    public net.rim.wica.ag.application.discovery.ws.common.v1.DeploymentDescriptor getDeploymentDescriptor(java.lang.String URI) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, AppNotFoundFault;
    
    /**
     * Takes no criteria and returns the same AppInfo type that WicletProxy.findWicletsForUpgrade
     * builds.
     */
    public net.rim.wica.ag.application.discovery.ws.inquiry.v1.AppInfo[] findAppUpgrades() throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    /**
     * Returns a long and declares SignatureVerificationFault beside the scheduling and input
     * faults. The scheduleTime Calendar travels with the expireValue and expireType pair.
     */
    public long installApp(String appURI, String appVersion, boolean usePushInstaller, 
    						InstallOption option, String[] pins, Calendar scheduleTime, int expireValue, int expireType)
    			throws RemoteException, MDSFault, AppNotFoundFault, InvalidInputFault, InvalidScheduleFault,
    			SignatureVerificationFault;
    /**
     * Unlike installApp, takes both a scheduleTime and an expireTime Calendar besides expireValue
     * and expireType, and an UpgradeOption in place of InstallOption.
     */
    public long upgradeApp(String appURI, String appVersion, boolean usePushInstaller, 
    						Calendar scheduleTime, UpgradeOption upgradeType, String[] pins, Calendar expireTime, 
    						int expireValue, int expireType)
    			throws RemoteException, MDSFault, AppNotFoundFault, InvalidInputFault, InvalidScheduleFault,
    			SignatureVerificationFault; 
    			
    /**
     * Removes by URI rather than id; the only typed fault beyond MDSFault is AppNotFoundFault.
     */
    public void removeAppFromRegistry(String appURI) throws RemoteException, MDSFault, AppNotFoundFault;
    
    
    /**
     * getDevice takes a single deviceId and declares DeviceNotFoundFault. findDevicesByPIN takes a
     * pins array and declares no such fault, so an unknown pin there cannot be reported through
     * it.
     */
    public net.rim.wica.ag.application.admin.ws.DeviceDetail getDevice(java.lang.String deviceId) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.DeviceNotFoundFault;
    /**
     * Declares AppNotFoundFault because the search is scoped to one appId.
     */
    public net.rim.wica.ag.application.admin.ws.Device[] findDevicesWithAppOption(long appId, DeviceAppSearchOption option) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, AppNotFoundFault;
    public net.rim.wica.ag.application.admin.ws.Device[] findDevices(net.rim.wica.ag.application.admin.ws.DeviceSearchOption searchOption, java.lang.String criteria) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    public net.rim.wica.ag.application.admin.ws.Device[] findDevicesByPIN(String[] pins) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    public void queryRuntimeStatus(String[] pins) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    
    /**
     * getSubscriptionCount and unsubscribe share the same positional (String, long) pair.
     */
    public int getSubscriptionCount(java.lang.String p0, long p1) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    public void unsubscribe(java.lang.String p0, long p1) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    
    
    /**
     * Connection services are read and written as a whole array. The push connection service is
     * read separately with getPushConnectionService and set by name with setPushConnectionService.
     */
    public net.rim.wica.ag.application.admin.ws.ConnectionService[] getAllConnectionServices() throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    public void setAllConnectionServices(net.rim.wica.ag.application.admin.ws.ConnectionService[] services) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    public void setPushInitiator(java.lang.String p0, java.lang.String p1) throws net.rim.wica.ag.application.admin.ws.InvalidInputFault, net.rim.wica.ag.application.admin.ws.MDSFault, java.rmi.RemoteException;
    public java.lang.String getPushInitiator() throws net.rim.wica.ag.application.admin.ws.MDSFault, java.rmi.RemoteException;
    public net.rim.wica.ag.application.admin.ws.ConnectionService getPushConnectionService() throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;

    
    /**
     * add and update take the same five fields, name, host, path, port and useSSL, where Admin has
     * a single addOrUpdateConnectionService. isConnectionServiceValid answers for a name without
     * raising InvalidInputFault.
     */
    public void addConnectionService(java.lang.String name, java.lang.String host, java.lang.String path, int port, boolean useSSL) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, InvalidInputFault;
    public void updateConnectionService(java.lang.String name, java.lang.String host, java.lang.String path, int port, boolean useSSL) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, InvalidInputFault;
    public boolean isConnectionServiceValid(java.lang.String name) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    
    public void setPushConnectionService(java.lang.String name) throws java.rmi.RemoteException, InvalidInputFault, net.rim.wica.ag.application.admin.ws.MDSFault;
    /**
     * ConnServiceInUseFault and InvalidInputFault are separate failures for the caller to handle.
     */
    public void deleteConnectionService(java.lang.String p0) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.ConnServiceInUseFault, net.rim.wica.ag.application.admin.ws.InvalidInputFault;

    
    public net.rim.wica.ag.application.admin.ws.Filter[] getAllEventSourceFilters() throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    public void addEventSourceFilter(java.lang.String p0) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    public void deleteEventSourceFilter(java.lang.String p0) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
	
	/**
	 * createDevicePolicy returns a long and declares PolicyDuplicatedFault, updateDevicePolicy
	 * declares PolicyNotFoundFault, and deleteDevicePolicy declares PolicyInUseFault.
	 * isPolicyDeletionAllowed returns a boolean for a policy id with no fault beyond MDSFault.
	 */
	public net.rim.wica.ag.services.admin.ClientAdminPolicy[] getAllDevicePolicies() throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    public net.rim.wica.ag.services.admin.ClientAdminPolicy getDevicePolicy(long p0) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.PolicyNotFoundFault;
    public long createDevicePolicy(net.rim.wica.ag.services.admin.ClientAdminPolicy p0) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.InvalidInputFault, net.rim.wica.ag.application.admin.ws.PolicyDuplicatedFault;
    public void updateDevicePolicy(net.rim.wica.ag.services.admin.ClientAdminPolicy p0) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.InvalidInputFault, net.rim.wica.ag.application.admin.ws.PolicyNotFoundFault;
    public void deleteDevicePolicy(long policyId) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.PolicyInUseFault;
    public boolean isPolicyDeletionAllowed(long p0) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    
    /**
     * Takes a policy id rather than a policy object as Admin does, plus an assignTime and the
     * expireValue and expireType pair. Both PolicyNotFoundFault and InvalidScheduleFault may
     * arise.
     */
    public void assignPolicyToDevice(String[] pins, long policyId, Calendar assignTime, int expireValue, int expireType) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, PolicyNotFoundFault, InvalidScheduleFault;
    
    
    /**
     * Settings are read and saved as the same ServerSetting type, and only saving declares
     * InvalidInputFault. startMDSServices and stopMDSServices take no arguments.
     */
    public ServerSetting getServerSetting() throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    public void saveServerSetting(net.rim.wica.ag.application.admin.ws.ServerSetting setting) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, InvalidInputFault;
    public void startMDSServices() throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault; 
    public void stopMDSServices() throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault; 
        
    
    /**
     * Certificates are keyed by an alias and stored from raw certData bytes; unlike
     * Admin.addCertificate, this addCertificate declares no InvalidInputFault.
     */
    public net.rim.wica.ag.application.admin.ws.Certificate[] findAllCertificates() throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    public net.rim.wica.ag.application.admin.ws.Certificate findCertificate(java.lang.String alias) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    public void addCertificate(java.lang.String alias, byte[] certData) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    public void deleteCertificate(java.lang.String alias) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    
    
    /**
     * The log level is a LogLevel value with a matching setter and getter, and stack-trace logging
     * is a separate boolean flag with its own pair.
     */
    public void setLogLevel(LogLevel level) throws java.rmi.RemoteException, MDSFault;
    public LogLevel getLogLevel() throws java.rmi.RemoteException, MDSFault;
    public void setAllowLogStackTrace(boolean allow) throws java.rmi.RemoteException, MDSFault;
    public boolean isAllowLogStackTrace() throws java.rmi.RemoteException, MDSFault;
    
    /**
     * Takes a single String named adminId and declares InvalidInputFault.
     */
    public void setAdminPassword(java.lang.String adminId) throws java.rmi.RemoteException, InvalidInputFault, MDSFault;
    
    /**
     * Takes a pins array and declares no fault beyond MDSFault.
     */
    public void unregisterDevice(String[] pins) throws java.rmi.RemoteException, MDSFault;

    /**
     * Proxy and driver operations match Admin's, with parameters named filter, httpProxies and
     * drivers here. OperationWithArrayFault applies to the array writes and
     * OperationNotSupportedFault to every driver call.
     */
    public HttpProxyInfo[] getAllHttpProxies(HttpProxyFilter filter) throws java.rmi.RemoteException, MDSFault;
    public void setAllHttpProxies(HttpProxyInfo[] httpProxies) throws java.rmi.RemoteException, MDSFault, OperationWithArrayFault;

    public void addDatabaseDriver(DatabaseDriverInfo[] drivers) throws java.rmi.RemoteException, MDSFault, OperationWithArrayFault, OperationNotSupportedFault;
	public void updateDatabaseDriver(DatabaseDriverInfo[] drivers) throws java.rmi.RemoteException, MDSFault, OperationWithArrayFault, OperationNotSupportedFault;
	public DatabaseDriverInfo[] findDatabaseDriver(DatabaseDriverFilter filter) throws java.rmi.RemoteException, MDSFault, OperationNotSupportedFault;

	/**
	 * Takes no arguments and returns an int.
	 */
	public int getWsdlRevision() throws java.rmi.RemoteException, MDSFault;
	/**
	 * CNMismatchFault is declared beside InvalidInputFault; country and algorithm are ints, while
	 * the other seven fields are strings.
	 */
	public void generateKeyPair(java.lang.String alias, java.lang.String commonName, java.lang.String email, 
								java.lang.String organizationUnit, java.lang.String organization, java.lang.String city, 
								java.lang.String state, int country, int algorithm) throws InvalidInputFault, 
								net.rim.wica.ag.application.admin.ws.CNMismatchFault, net.rim.wica.ag.application.admin.ws.MDSFault;
	/**
	 * Takes six strings, ending with a password, and returns a single String.
	 */
	public java.lang.String generateBase64EncodedCsr(java.lang.String alias, java.lang.String commonName, java.lang.String email, 
													java.lang.String organizationUnit, java.lang.String organization, java.lang.String password) 
														throws InvalidInputFault, net.rim.wica.ag.application.admin.ws.CNMismatchFault, 
															net.rim.wica.ag.application.admin.ws.MDSFault;
	/**
	 * The chain arrives as raw bytes, and failures specific to it come back as
	 * InvalidCertificateFault.
	 */
	public void importCertificateChain(byte[] certChain) throws InvalidCertificateFault, net.rim.wica.ag.application.admin.ws.MDSFault;
	 
	/**
	 * Takes a jadLocation and jadURL pair where Admin took one path, and declares
	 * SignatureVerificationFault rather than AppProvisionFault. Like upgradeApplication and
	 * unInstallApplication, it returns a long.
	 */
	public long installApplication(String appURI, String appVersion, Vendor appVendor, String jadLocation, String jadURL,
									boolean useDmInstaller) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, 
									net.rim.wica.ag.application.admin.ws.AppNotFoundFault, SignatureVerificationFault;
	public long upgradeApplication(String appURI, String appVersion, Vendor appVendor, String jadLocation, String jadURL) 
								throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, 
								net.rim.wica.ag.application.admin.ws.AppNotFoundFault, SignatureVerificationFault;
	/**
	 * Takes jadLocation but no jadURL and declares no signature fault.
	 */
	public long unInstallApplication(String appURI, String appVersion, Vendor appVendor, String jadLocation) 
									throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, 
									net.rim.wica.ag.application.admin.ws.AppNotFoundFault;
	
	/**
	 * Takes the application as a raw cod byte array, returns nothing, and declares only
	 * RemoteException and MDSFault.
	 */
	public void deployApplication(String appURI, String appVersion, Vendor appVendor, byte[] cod) 
									throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
	

}
