/*
 * Remote operations of the admin web service, declared as a java.rmi.Remote interface, so every
 * method must declare RemoteException for transport failures; AdminService.getAdmin returns an
 * implementation. Each call also declares MDSFault, and most add specific faults such as
 * AppNotFoundFault or InvalidInputFault that callers can catch separately. Applications and
 * policies are addressed by long ids, devices by String pins, and certificates by alias or common
 * name. The search methods take the enumeration types AppSearchOption, DeviceSearchOption and
 * DeviceAppSearchOption, in most cases together with a pattern string.
 */
package net.rim.wica.ag.application.admin.ws;

public interface Admin extends java.rmi.Remote {
    /**
     * Declares only MDSFault besides RemoteException; withCerts is sent unchanged as the single
     * argument.
     */
    public net.rim.wica.ag.application.admin.ws.ServerStatus getServerStatus(boolean withCerts) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    /**
     * Takes no arguments and returns a RunningStatus, so a RemoteException here reports a
     * transport-level failure rather than a service fault.
     */
    public net.rim.wica.ag.application.admin.ws.RunningStatus ping() throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    /**
     * AppNotFoundFault lets callers tell an unknown id apart from a general MDSFault.
     */
    public net.rim.wica.ag.application.admin.ws.Application getApp(long applicationID) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.AppNotFoundFault;
    /**
     * Returns a long, the same type that getApp, removeUnusedApp and findDevicesWithAppOption take
     * as an application id; of the three single-application calls, only this one carries
     * makeMDSAvailable.
     */
    public long installApplication(java.lang.String name, java.lang.String version, net.rim.wica.ag.application.admin.ws.Vendor vendor, java.lang.String note, java.lang.String uri, boolean makeMDSAvailable) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.AppNotFoundFault, net.rim.wica.ag.application.admin.ws.AppProvisionFault;
    /**
     * Takes the same arguments as installApplication minus makeMDSAvailable, and declares the same
     * three fault types.
     */
    public long upgradeApplication(java.lang.String name, java.lang.String version, net.rim.wica.ag.application.admin.ws.Vendor vendor, java.lang.String note, java.lang.String uri) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.AppNotFoundFault, net.rim.wica.ag.application.admin.ws.AppProvisionFault;
    /**
     * Takes no uri and declares no AppProvisionFault, unlike install and upgrade.
     */
    public long unInstallApplication(java.lang.String name, java.lang.String version, net.rim.wica.ag.application.admin.ws.Vendor vendor, java.lang.String note) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.AppNotFoundFault;
    /**
     * Looks up one device by String pin; DeviceNotFoundFault covers an unknown pin.
     */
    public net.rim.wica.ag.application.admin.ws.DeviceDetail getDevice(java.lang.String pin) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.DeviceNotFoundFault;
    /**
     * Returns void for the whole pin array and declares no per-device fault.
     */
    public void queryRuntimeStatus(java.lang.String[] devicePins) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    /**
     * Returns the full array that setAllConnectionServices accepts, so any edit is a read, change
     * and write of the whole array.
     */
    public net.rim.wica.ag.application.admin.ws.ConnectionService[] getAllConnectionServices() throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    public void setAllConnectionServices(net.rim.wica.ag.application.admin.ws.ConnectionService[] services) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    public void setPushInitiator(java.lang.String url, java.lang.String connServiceId) throws net.rim.wica.ag.application.admin.ws.InvalidInputFault, net.rim.wica.ag.application.admin.ws.MDSFault, java.rmi.RemoteException;
    public java.lang.String getPushInitiator() throws net.rim.wica.ag.application.admin.ws.MDSFault, java.rmi.RemoteException;
    /**
     * Keyed by URI, the same key deleteConnectionService takes; connServiceType is a plain int
     * with no enumeration type in this interface.
     */
    public void addOrUpdateConnectionService(java.lang.String URI, int connServiceType, boolean enabled) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.InvalidInputFault;
    /**
     * ConnServiceInUseFault is declared apart from InvalidInputFault, so callers can react to each
     * case separately.
     */
    public void deleteConnectionService(java.lang.String URI) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.ConnServiceInUseFault, net.rim.wica.ag.application.admin.ws.InvalidInputFault;
    /**
     * Returns Filter objects, while addEventSourceFilter and deleteEventSourceFilter take plain
     * strings.
     */
    public net.rim.wica.ag.application.admin.ws.Filter[] getAllEventSourceFilters() throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    public void addEventSourceFilter(java.lang.String filter) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    public void deleteEventSourceFilter(java.lang.String filter) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    /**
     * Policy objects come from net.rim.wica.ag.services.admin rather than this package; single
     * policies are fetched and deleted by long id.
     */
    public net.rim.wica.ag.services.admin.ClientAdminPolicy[] getAllDevicePolicies() throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    public net.rim.wica.ag.services.admin.ClientAdminPolicy getDevicePolicy(long policyID) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.PolicyNotFoundFault;
    /**
     * Declares PolicyNotFoundFault as well as InvalidInputFault, so an update can fail on a policy
     * the server does not have.
     */
    public void addOrUpdateDevicePolicy(net.rim.wica.ag.services.admin.ClientAdminPolicy policy) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.InvalidInputFault, net.rim.wica.ag.application.admin.ws.PolicyNotFoundFault;
    /**
     * PolicyInUseFault is the only specific fault here; an unknown id has no dedicated fault.
     */
    public void deleteDevicePolicy(long policyID) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.PolicyInUseFault;
    /**
     * Takes an array of pins and a whole policy object, not a policy id.
     */
    public void assignPolicyToDevice(java.lang.String[] pins, net.rim.wica.ag.services.admin.ClientAdminPolicy policy) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    public net.rim.wica.ag.application.admin.ws.ServerConfig getServerConfig() throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    /**
     * Takes GeneralSetting entries rather than the ServerConfig that getServerConfig returns.
     */
    public void saveServerConfig(net.rim.wica.ag.application.admin.ws.GeneralSetting[] settings) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.InvalidInputFault;
    public net.rim.wica.ag.application.admin.ws.Certificate[] findAllCertificates() throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    /**
     * Declares no not-found fault, unlike the application and policy lookups.
     */
    public net.rim.wica.ag.application.admin.ws.Certificate findCertificate(java.lang.String commonName) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    /**
     * Takes the certificate as raw bytes under an alias; CertAliasDuplicatedFault is declared
     * apart from InvalidInputFault.
     */
    public void addCertificate(java.lang.String alias, byte[] cert) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.CertAliasDuplicatedFault, net.rim.wica.ag.application.admin.ws.InvalidInputFault;
    public void deleteCertificate(java.lang.String alias) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    public void unregisterDevice(java.lang.String[] pins) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    /**
     * Takes an HttpProxyFilter to narrow the result; setAllHttpProxies pairs with it and adds
     * OperationWithArrayFault.
     */
    public net.rim.wica.ag.application.admin.ws.HttpProxyInfo[] getAllHttpProxies(net.rim.wica.ag.application.admin.ws.HttpProxyFilter filter) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    public void setAllHttpProxies(net.rim.wica.ag.application.admin.ws.HttpProxyInfo[] proxies) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.OperationWithArrayFault;
    /**
     * All three driver operations declare OperationNotSupportedFault, and the two that take arrays
     * also declare OperationWithArrayFault.
     */
    public void addDatabaseDriver(net.rim.wica.ag.application.admin.ws.DatabaseDriverInfo[] drivers) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.OperationWithArrayFault, net.rim.wica.ag.application.admin.ws.OperationNotSupportedFault;
    public void updateDatabaseDriver(net.rim.wica.ag.application.admin.ws.DatabaseDriverInfo[] drivers) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.OperationWithArrayFault, net.rim.wica.ag.application.admin.ws.OperationNotSupportedFault;
    public net.rim.wica.ag.application.admin.ws.DatabaseDriverInfo[] findDatabaseDriver(net.rim.wica.ag.application.admin.ws.DatabaseDriverFilter filter) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.OperationNotSupportedFault;
    /**
     * keySize and validityPeriod are plain ints whose units the signature does not fix;
     * CNMismatchFault is declared alongside InvalidInputFault.
     */
    public void generateKeyPair(java.lang.String commonName, java.lang.String organization, java.lang.String organizationUnit, java.lang.String city, java.lang.String state, java.lang.String country, java.lang.String alias, int keySize, int validityPeriod) throws net.rim.wica.ag.application.admin.ws.InvalidInputFault, net.rim.wica.ag.application.admin.ws.CNMismatchFault, net.rim.wica.ag.application.admin.ws.MDSFault, java.rmi.RemoteException;
    /**
     * Takes the same subject fields as generateKeyPair but no alias, key size or validity, and
     * returns the request as a String.
     */
    public java.lang.String generateBase64EncodedCsr(java.lang.String commonName, java.lang.String organization, java.lang.String organizationUnit, java.lang.String city, java.lang.String state, java.lang.String country) throws net.rim.wica.ag.application.admin.ws.InvalidInputFault, net.rim.wica.ag.application.admin.ws.CNMismatchFault, net.rim.wica.ag.application.admin.ws.MDSFault, java.rmi.RemoteException;
    /**
     * Takes the chain as raw bytes; InvalidCertificateFault is its specific fault.
     */
    public void importCertificateChain(byte[] certFile) throws net.rim.wica.ag.application.admin.ws.InvalidCertificateFault, net.rim.wica.ag.application.admin.ws.MDSFault, java.rmi.RemoteException;
    /**
     * Pairs an AppSearchOption with a pattern string; of the search methods, only this one
     * declares InvalidInputFault.
     */
    public net.rim.wica.ag.application.admin.ws.Application[] findApplications(net.rim.wica.ag.application.admin.ws.AppSearchOption searchOption, java.lang.String searchPattern) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.InvalidInputFault;
    public net.rim.wica.ag.application.admin.ws.Device[] findDevices(net.rim.wica.ag.application.admin.ws.DeviceSearchOption searchOption, java.lang.String searchPattern) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    /**
     * Takes an application id and a DeviceAppSearchOption instead of a pattern; AppNotFoundFault
     * covers an unknown id.
     */
    public net.rim.wica.ag.application.admin.ws.Device[] findDevicesWithAppOption(long appID, net.rim.wica.ag.application.admin.ws.DeviceAppSearchOption option) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.AppNotFoundFault;
    /**
     * Both username-based queries return a String array rather than Device objects.
     */
    public java.lang.String[] findRegisteredDevices(java.lang.String[] usernames) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    public java.lang.String[] findDevicesWithOldAppVersion(java.lang.String appName, java.lang.String appVersion, java.lang.String[] usernames) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault;
    public void removeUnusedApp(long appID) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.AppNotFoundFault;
    /**
     * The device-targeted variants take a devicePins array and return void, whereas the
     * single-application calls return a long and take no pins.
     */
    public void installApps(java.lang.String name, java.lang.String version, net.rim.wica.ag.application.admin.ws.Vendor vendor, java.lang.String note, java.lang.String[] devicePins) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.AppNotFoundFault, net.rim.wica.ag.application.admin.ws.AppProvisionFault;
    public void upgradeApps(java.lang.String name, java.lang.String version, net.rim.wica.ag.application.admin.ws.Vendor vendor, java.lang.String note, java.lang.String[] devicePins) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.AppNotFoundFault, net.rim.wica.ag.application.admin.ws.AppProvisionFault;
    public void unInstallApps(java.lang.String name, java.lang.String version, net.rim.wica.ag.application.admin.ws.Vendor vendor, java.lang.String[] devicePins) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.MDSFault, net.rim.wica.ag.application.admin.ws.AppNotFoundFault;
    /**
     * Takes one String and declares InvalidInputFault for rejected input.
     */
    public void setAdminPassword(java.lang.String currentPassword) throws java.rmi.RemoteException, net.rim.wica.ag.application.admin.ws.InvalidInputFault, net.rim.wica.ag.application.admin.ws.MDSFault;
}
