/*
 * Declares a remote administration contract as a java.rmi.Remote interface, so every operation can
 * fail with RemoteException as well as the typed faults it lists, and MDSFault appears on all of
 * them. The operations cover server status, application install, upgrade and removal, devices,
 * connection services and the push initiator, event source filters, device policies, server
 * settings, certificates and key pairs, HTTP proxies and database drivers. Most parameters have
 * positional p0…p8 names; AdminMgmt declares many of the same operations with descriptive names
 * and more options.
 */
package net.rim.wica.ag.application.admin.ws;

public interface Admin extends java.rmi.Remote {
    /**
     * Same signature as AdminMgmt.getServerStatus, where the boolean is named showDetail.
     */
    public net.rim.wica.ag.application.admin.ws.ServerStatus getServerStatus(boolean p0) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    public net.rim.wica.ag.application.admin.ws.RunningStatus ping() throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    /**
     * Looks up by a long id and declares AppNotFoundFault besides MDSFault, so an unknown id comes
     * back as a different fault from other failures.
     */
    public net.rim.wica.ag.application.admin.ws.Application getApp(long p0) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.AppNotFoundFault;
    
    /**
     * Returns a long, while installApps takes an array of server paths and returns nothing. Both
     * declare AppProvisionFault beyond the not-found case, and only this single-path form takes
     * the p_useDminstaller flag.
     */
    public abstract long installApplication(java.lang.String p_applicationURI, java.lang.String p_version,
				        net.rim.wica.ag.application.admin.ws.Vendor p_vendor, java.lang.String p_installDescription,
				        java.lang.String p_pathOnServer, boolean p_useDminstaller) throws java.rmi.RemoteException,
						net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.AppNotFoundFault,
						net.rim.wica.ag.application.admin.ws.AppProvisionFault;

    /**
     * Takes p_successorVersion alongside the current p_version; the array form upgradeApps takes
     * the same first four arguments and the same faults.
     */
    public abstract long upgradeApplication(java.lang.String p_applicationURI, java.lang.String p_version,
				        net.rim.wica.ag.application.admin.ws.Vendor p_vendor, java.lang.String p_successorVersion,
				        java.lang.String p_pathOnServer) throws java.rmi.RemoteException,
						net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.AppNotFoundFault,
						net.rim.wica.ag.application.admin.ws.AppProvisionFault;

    /**
     * Also takes p_successorVersion, unlike unInstallApps, which takes an array of pins instead.
     * Neither uninstall form declares AppProvisionFault.
     */
    public abstract long unInstallApplication(java.lang.String p_applicationURI, java.lang.String p_version,
				        net.rim.wica.ag.application.admin.ws.Vendor p_vendor, java.lang.String p_successorVersion)
						throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault,
						net.rim.wica.ag.application.admin.ws.AppNotFoundFault;
    
    /**
     * DeviceNotFoundFault keeps an unknown device string apart from general MDSFault failures.
     */
    public net.rim.wica.ag.application.admin.ws.DeviceDetail getDevice(java.lang.String p0) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.DeviceNotFoundFault;
    public void queryRuntimeStatus(java.lang.String[] p0) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    
    /**
     * The get and set pair exchange the whole ConnectionService array, while
     * addOrUpdateConnectionService and deleteConnectionService change one entry keyed by a string.
     */
    public net.rim.wica.ag.application.admin.ws.ConnectionService[] getAllConnectionServices() throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    public void setAllConnectionServices(net.rim.wica.ag.application.admin.ws.ConnectionService[] p0) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    /**
     * Of the push initiator pair, only the setter declares InvalidInputFault; the getter reads
     * back a single string.
     */
    public void setPushInitiator(java.lang.String p0,
    				     java.lang.String p1) throws net.rim.wica.ag.application.admin.ws.InvalidInputFault,
    				     						net.rim.wica.ag.application.admin.ws.MDSFault,
    				     						java.rmi.RemoteException;
    public java.lang.String getPushInitiator() throws net.rim.wica.ag.application.admin.ws.MDSFault, java.rmi.RemoteException;
    public void addOrUpdateConnectionService(java.lang.String p0, int p1, boolean p2) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.InvalidInputFault;    
    /**
     * ConnServiceInUseFault is declared separately from InvalidInputFault, giving callers two
     * distinct rejections to handle.
     */
    public void deleteConnectionService(java.lang.String p0) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.ConnServiceInUseFault, net.rim.wica.ag.application.admin.ws.InvalidInputFault;

    /**
     * Filters are added and deleted one string at a time and read back as a Filter array, and none
     * of the three operations declares an input fault.
     */
    public net.rim.wica.ag.application.admin.ws.Filter[] getAllEventSourceFilters() throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    public void addEventSourceFilter(java.lang.String p0) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    public void deleteEventSourceFilter(java.lang.String p0) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    
    /**
     * Policy operations use ClientAdminPolicy from the services package rather than a ws type.
     * addOrUpdateDevicePolicy can still raise PolicyNotFoundFault, and deleteDevicePolicy declares
     * PolicyInUseFault.
     */
    public net.rim.wica.ag.services.admin.ClientAdminPolicy[] getAllDevicePolicies() throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    public net.rim.wica.ag.services.admin.ClientAdminPolicy getDevicePolicy(long p0) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.PolicyNotFoundFault;
    public void addOrUpdateDevicePolicy(net.rim.wica.ag.services.admin.ClientAdminPolicy p0) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.InvalidInputFault, net.rim.wica.ag.application.admin.ws.PolicyNotFoundFault;
    public void deleteDevicePolicy(long p0) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.PolicyInUseFault;
    /**
     * Takes the device strings and a whole policy object, whereas AdminMgmt.assignPolicyToDevice
     * takes a policy id plus scheduling values.
     */
    public void assignPolicyToDevice(java.lang.String[] p0, net.rim.wica.ag.services.admin.ClientAdminPolicy p1) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    
    /**
     * Settings come back as a ServerConfig but are saved as a GeneralSetting array, and only the
     * save declares InvalidInputFault.
     */
    public net.rim.wica.ag.application.admin.ws.ServerConfig getServerConfig() throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    public void saveServerConfig(net.rim.wica.ag.application.admin.ws.GeneralSetting[] p0) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.InvalidInputFault;
    
    public net.rim.wica.ag.application.admin.ws.Certificate[] findAllCertificates() throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    public net.rim.wica.ag.application.admin.ws.Certificate findCertificate(java.lang.String p0) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    /**
     * Certificate data arrives as a raw byte array paired with a string key; of the certificate
     * operations, only adding declares InvalidInputFault.
     */
    public void addCertificate(java.lang.String p0, byte[] p1) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.InvalidInputFault;
    public void deleteCertificate(java.lang.String p0) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
   
    public void unregisterDevice(java.lang.String[] p0) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    
	/**
	 * getAllHttpProxies narrows its result with an HttpProxyFilter, while setAllHttpProxies takes
	 * a whole array and declares OperationWithArrayFault.
	 */
	public HttpProxyInfo[] getAllHttpProxies(HttpProxyFilter p0) throws java.rmi.RemoteException, MDSFault;
	public void setAllHttpProxies(HttpProxyInfo[] p0) throws java.rmi.RemoteException, MDSFault, OperationWithArrayFault;

    /**
     * All three driver operations declare OperationNotSupportedFault, so each call site must
     * handle it, and the two array writes also declare OperationWithArrayFault.
     */
    public void addDatabaseDriver(DatabaseDriverInfo[] p0) throws java.rmi.RemoteException, MDSFault, OperationWithArrayFault, OperationNotSupportedFault;
	public void updateDatabaseDriver(DatabaseDriverInfo[] p0) throws java.rmi.RemoteException, MDSFault, OperationWithArrayFault, OperationNotSupportedFault;	
	public DatabaseDriverInfo[] findDatabaseDriver(DatabaseDriverFilter p0) throws java.rmi.RemoteException, MDSFault, OperationNotSupportedFault;     
	    
	/**
	 * Has the same parameter types as AdminMgmt.generateKeyPair, whose parameters are named alias,
	 * commonName, email, organizationUnit, organization, city, state, country and algorithm.
	 * CNMismatchFault is declared alongside InvalidInputFault.
	 */
	public void generateKeyPair(java.lang.String p0, java.lang.String p1, java.lang.String p2, 
							java.lang.String p3, java.lang.String p4, java.lang.String p5, java.lang.String p6, 
							int p7, int p8) throws net.rim.wica.ag.application.admin.ws.InvalidInputFault, 
							net.rim.wica.ag.application.admin.ws.CNMismatchFault, net.rim.wica.ag.application.admin.ws.MDSFault,
							java.rmi.RemoteException;
	/**
	 * Parameter types match AdminMgmt.generateBase64EncodedCsr, whose names run alias, commonName,
	 * email, organizationUnit, organization and password, and the result is a single String.
	 */
	public java.lang.String generateBase64EncodedCsr(java.lang.String p0, java.lang.String p1, java.lang.String p2, 
													java.lang.String p3, java.lang.String p4, java.lang.String p5) 
							throws net.rim.wica.ag.application.admin.ws.InvalidInputFault, 
								net.rim.wica.ag.application.admin.ws.CNMismatchFault, net.rim.wica.ag.application.admin.ws.MDSFault,
								java.rmi.RemoteException;
	/**
	 * Takes the chain as raw bytes and declares InvalidCertificateFault rather than
	 * InvalidInputFault.
	 */
	public void importCertificateChain(byte[] p0) throws net.rim.wica.ag.application.admin.ws.InvalidCertificateFault,
							net.rim.wica.ag.application.admin.ws.MDSFault, java.rmi.RemoteException;


    /**
     * findApplications and findDevices each pair an option object with a free-text criteria
     * string; only the application search declares InvalidInputFault.
     */
    public net.rim.wica.ag.application.admin.ws.Application[] findApplications(net.rim.wica.ag.application.admin.ws.AppSearchOption searchOption, java.lang.String criteria) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.InvalidInputFault;
    public net.rim.wica.ag.application.admin.ws.Device[] findDevices(net.rim.wica.ag.application.admin.ws.DeviceSearchOption searchOption, java.lang.String criteria) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    /**
     * Scopes the device search to one application id, which is why it declares AppNotFoundFault.
     */
    public net.rim.wica.ag.application.admin.ws.Device[] findDevicesWithAppOption(long appId, DeviceAppSearchOption option) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, AppNotFoundFault;
    public java.lang.String[] findRegisteredDevices(java.lang.String[] pins) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    /**
     * Takes a URI, a version and a pins array and returns a String array, with no fault beyond
     * MDSFault.
     */
    public java.lang.String[] findDevicesWithOldAppVersion(java.lang.String applicationURI, java.lang.String version, java.lang.String[] pins) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    
    /**
     * Declares only AppNotFoundFault here, while AdminMgmt.removeUnusedApp adds AppInUseFault.
     */
    public void removeUnusedApp(long applicationId) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.AppNotFoundFault;
    
    public abstract void installApps(java.lang.String p_applicationURI, java.lang.String p_version,
				        net.rim.wica.ag.application.admin.ws.Vendor p_vendor,
				        java.lang.String p_installDescription, java.lang.String[] p_pathOnServers)
						throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault,
						net.rim.wica.ag.application.admin.ws.AppNotFoundFault,
						net.rim.wica.ag.application.admin.ws.AppProvisionFault;
    
    public abstract void upgradeApps(java.lang.String p_applicationURI, java.lang.String p_version,
				        net.rim.wica.ag.application.admin.ws.Vendor p_vendor, java.lang.String p_successorVersion,
				        java.lang.String[] p_pathOnServers) throws java.rmi.RemoteException,
						net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.AppNotFoundFault,
						net.rim.wica.ag.application.admin.ws.AppProvisionFault;
	        
    public abstract void unInstallApps(java.lang.String p_applicationURI, java.lang.String p_version,
				        net.rim.wica.ag.application.admin.ws.Vendor p_vendor, java.lang.String[] pins)
						throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault,
						net.rim.wica.ag.application.admin.ws.AppNotFoundFault;
	
	/**
	 * Takes the new value as a plain String and declares InvalidInputFault for values the server
	 * refuses.
	 */
	public void setAdminPassword(String password) throws java.rmi.RemoteException, InvalidInputFault, MDSFault;
}
