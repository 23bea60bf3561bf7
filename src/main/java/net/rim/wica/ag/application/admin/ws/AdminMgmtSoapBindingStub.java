/*
 * Axis client stub of the AdminMgmt port, as SecureAdminMgmtServiceLocator hands it out to the
 * command-line tools.
 */
package net.rim.wica.ag.application.admin.ws;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Calendar;

import javax.xml.rpc.Service;

import net.rim.wica.ag.application.discovery.ws.common.v1.DeploymentDescriptor;
import net.rim.wica.ag.application.discovery.ws.inquiry.v1.AppInfo;
import net.rim.wica.ag.application.discovery.ws.inquiry.v1.AppInfo1;
import net.rim.wica.ag.application.discovery.ws.inquiry.v1.AppSearchCriteria;
import net.rim.wica.ag.application.discovery.ws.inquiry.v1.AppSearchCriteria1;
import net.rim.wica.ag.services.admin.ClientAdminPolicy;

import org.apache.axis.AxisFault;

/**
 * Each method passes its Java arguments to the inherited invoke, in declared order, together with
 * a fixed operation name string, and casts what comes back. Renaming a Java method leaves the name
 * sent unchanged, and reordering its parameters reorders the array sent. The namespace and type
 * array come from AdminSoapBindingStub, so any edit to them there changes this stub too.
 */
public class AdminMgmtSoapBindingStub extends BindingStub implements AdminMgmt {
    /**
     * Only the interface class differs from the Admin stub's constructor. An AxisFault from
     * BindingStub's constructor is not caught here and reaches whoever builds the stub.
     */
    public AdminMgmtSoapBindingStub(URL endpointURL, Service service) throws AxisFault {
        super(endpointURL, service, AdminMgmt.class, AdminSoapBindingStub.NAMESPACE,
              AdminSoapBindingStub.TYPES);
    }

    /**
     * The boolean is boxed to Boolean inside the argument array. A result that is not a
     * ServerStatus makes the cast throw ClassCastException, while a null result passes the cast
     * and is returned as null.
     */
    public ServerStatus getServerStatus(boolean p0) throws RemoteException, MDSFault {
        return (ServerStatus) invoke("getServerStatus", new Object[] { p0 });
    }

    /**
     * Parameterless operations send a new empty array rather than null, and every such method
     * below does the same.
     */
    public RunningStatus ping() throws RemoteException, MDSFault {
        return (RunningStatus) invoke("ping", new Object[0]);
    }

    /**
     * The int result comes from casting to Integer and then unboxing. So invoke must hand back a
     * non-null Integer: a Long fails the cast with ClassCastException, and a null fails the
     * unboxing with NullPointerException, both inside this method. The long is boxed to Long, so
     * the array holds a String and a Long.
     */
    public int getPendingMessageCount(String p0, long p1) throws RemoteException, MDSFault, InvalidInputFault {
        return (Integer) invoke("getPendingMessageCount", new Object[] { p0, p1 });
    }

    /**
     * Void operations discard whatever invoke returns, so only exceptions reach the caller.
     */
    public void purgePendingMessages(String p0, long p1) throws RemoteException, MDSFault, InvalidInputFault {
        invoke("purgePendingMessages", new Object[] { p0, p1 });
    }

    /**
     * Takes the same String and long pair as the two pending-message methods above. The arrays
     * differ only in the operation name sent with them.
     */
    public void startMessageMonitor(String p0, long p1) throws RemoteException, MDSFault, InvalidInputFault {
        invoke("startMessageMonitor", new Object[] { p0, p1 });
    }

    public void stopMessageMonitor() throws RemoteException, MDSFault {
        invoke("stopMessageMonitor", new Object[0]);
    }

    public void deleteMessageMonitor(String p0, long p1) throws RemoteException, MDSFault, InvalidInputFault {
        invoke("deleteMessageMonitor", new Object[] { p0, p1 });
    }

    /**
     * The two Calendars and two String arrays go in as four separate elements and are not
     * flattened into one array. At run time the result must itself be a MonitoredMessage[]: an
     * Object[] whose elements are all MonitoredMessage still fails the cast.
     */
    public MonitoredMessage[] findMonitoredMessages(Calendar p0, Calendar p1, String[] p2, String[] p3) throws RemoteException, MDSFault, InvalidInputFault {
        return (MonitoredMessage[]) invoke("findMonitoredMessages", new Object[] { p0, p1, p2, p3 });
    }

    public void purgeMonitoredMessages() throws RemoteException, MDSFault {
        invoke("purgeMonitoredMessages", new Object[0]);
    }

    public MonitorInfo[] getAllMonitors() throws RemoteException, MDSFault {
        return (MonitorInfo[]) invoke("getAllMonitors", new Object[0]);
    }

    /**
     * Returns App[], whereas findApplications on the Admin stub takes the same enum and String
     * pair and casts to Application[].
     */
    public App[] findApps(AppSearchOption p0, String p1) throws RemoteException, MDSFault, InvalidInputFault {
        return (App[]) invoke("findApps", new Object[] { p0, p1 });
    }

    /**
     * Casts to AppDetail. The Admin stub's getApp sends the same operation name but casts the
     * result to Application instead.
     */
    public AppDetail getApp(long p0) throws RemoteException, MDSFault, AppNotFoundFault {
        return (AppDetail) invoke("getApp", new Object[] { p0 });
    }

    /**
     * Seven values go in declared order: the long is boxed to Long and both trailing ints to
     * Integer. Because the two Calendars share a type, as do the two ints, swapping either pair at
     * a call site still compiles.
     */
    public void uninstallApp(long p0, Calendar p1, UninstallOption p2, String[] p3, Calendar p4, int p5, int p6) throws RemoteException, MDSFault, AppNotFoundFault, InvalidInputFault, InvalidScheduleFault {
        invoke("uninstallApp", new Object[] { p0, p1, p2, p3, p4, p5, p6 });
    }

    /**
     * The quarantine and unquarantine methods with an option enum have matching OnDevices
     * variants. Those take a String array in its place, with the same long first and two ints
     * last.
     */
    public void quarantineApp(long p0, QuarantineAppOption p1, int p2, int p3) throws RemoteException, MDSFault, AppNotFoundFault {
        invoke("quarantineApp", new Object[] { p0, p1, p2, p3 });
    }

    public void quarantineAppOnDevices(long p0, String[] p1, int p2, int p3) throws RemoteException, MDSFault, AppNotFoundFault {
        invoke("quarantineAppOnDevices", new Object[] { p0, p1, p2, p3 });
    }

    public void unQuarantineApp(long p0, UnquarantineAppOption p1, int p2, int p3) throws RemoteException, MDSFault, AppNotFoundFault {
        invoke("unQuarantineApp", new Object[] { p0, p1, p2, p3 });
    }

    public void unQuarantineAppOnDevices(long p0, String[] p1, int p2, int p3) throws RemoteException, MDSFault, AppNotFoundFault {
        invoke("unQuarantineAppOnDevices", new Object[] { p0, p1, p2, p3 });
    }

    /**
     * Declares AppInUseFault, which the Admin stub's removeUnusedApp does not.
     */
    public void removeUnusedApp(long p0) throws RemoteException, MDSFault, AppInUseFault, AppNotFoundFault {
        invoke("removeUnusedApp", new Object[] { p0 });
    }

    /**
     * findAvailableApps and findAvailableApps1 are separate operations, each with its own criteria
     * and result types from the discovery inquiry package. The cast only holds for the type that
     * matches the operation called.
     */
    public AppInfo[] findAvailableApps(AppSearchCriteria p0) throws RemoteException, MDSFault {
        return (AppInfo[]) invoke("findAvailableApps", new Object[] { p0 });
    }

    public AppInfo1[] findAvailableApps1(AppSearchCriteria1 p0) throws RemoteException, MDSFault {
        return (AppInfo1[]) invoke("findAvailableApps1", new Object[] { p0 });
    }

    /**
     * Looks the descriptor up by a String, unlike getApp, which takes a long.
     */
    public DeploymentDescriptor getDeploymentDescriptor(String p0) throws RemoteException, MDSFault, AppNotFoundFault {
        return (DeploymentDescriptor) invoke("getDeploymentDescriptor", new Object[] { p0 });
    }

    public AppInfo[] findAppUpgrades() throws RemoteException, MDSFault {
        return (AppInfo[]) invoke("findAppUpgrades", new Object[0]);
    }

    /**
     * Eight values are sent: the boolean is boxed to Boolean and the two trailing ints to Integer.
     * The reply must be a non-null Long for the unboxing to long to succeed.
     */
    public long installApp(String p0, String p1, boolean p2, InstallOption p3, String[] p4, Calendar p5, int p6, int p7) throws RemoteException, MDSFault, AppNotFoundFault, InvalidInputFault, InvalidScheduleFault, SignatureVerificationFault {
        return (Long) invoke("installApp", new Object[] { p0, p1, p2, p3, p4, p5, p6, p7 });
    }

    /**
     * Nine values are sent, the installApp shape with a Calendar and an UpgradeOption added. Its
     * two Calendars share a type, so passing them in the wrong order still compiles.
     */
    public long upgradeApp(String p0, String p1, boolean p2, Calendar p3, UpgradeOption p4, String[] p5, Calendar p6, int p7, int p8) throws RemoteException, MDSFault, AppNotFoundFault, InvalidInputFault, InvalidScheduleFault, SignatureVerificationFault {
        return (Long) invoke("upgradeApp", new Object[] { p0, p1, p2, p3, p4, p5, p6, p7, p8 });
    }

    public void removeAppFromRegistry(String p0) throws RemoteException, MDSFault, AppNotFoundFault {
        invoke("removeAppFromRegistry", new Object[] { p0 });
    }

    public DeviceDetail getDevice(String p0) throws RemoteException, MDSFault, DeviceNotFoundFault {
        return (DeviceDetail) invoke("getDevice", new Object[] { p0 });
    }

    public Device[] findDevicesWithAppOption(long p0, DeviceAppSearchOption p1) throws RemoteException, MDSFault, AppNotFoundFault {
        return (Device[]) invoke("findDevicesWithAppOption", new Object[] { p0, p1 });
    }

    public Device[] findDevices(DeviceSearchOption p0, String p1) throws RemoteException, MDSFault {
        return (Device[]) invoke("findDevices", new Object[] { p0, p1 });
    }

    /**
     * Wrapping the String array in new Object[] { ... } keeps it as one argument element. Without
     * the wrapper it would itself become the argument list.
     */
    public Device[] findDevicesByPIN(String[] p0) throws RemoteException, MDSFault {
        return (Device[]) invoke("findDevicesByPIN", new Object[] { p0 });
    }

    public void queryRuntimeStatus(String[] p0) throws RemoteException, MDSFault {
        invoke("queryRuntimeStatus", new Object[] { p0 });
    }

    /**
     * Same rule as getPendingMessageCount: the result must be a non-null Integer to unbox.
     */
    public int getSubscriptionCount(String p0, long p1) throws RemoteException, MDSFault {
        return (Integer) invoke("getSubscriptionCount", new Object[] { p0, p1 });
    }

    public void unsubscribe(String p0, long p1) throws RemoteException, MDSFault {
        invoke("unsubscribe", new Object[] { p0, p1 });
    }

    public ConnectionService[] getAllConnectionServices() throws RemoteException, MDSFault {
        return (ConnectionService[]) invoke("getAllConnectionServices", new Object[0]);
    }

    public void setAllConnectionServices(ConnectionService[] p0) throws RemoteException, MDSFault {
        invoke("setAllConnectionServices", new Object[] { p0 });
    }

    public void setPushInitiator(String p0, String p1) throws InvalidInputFault, MDSFault, RemoteException {
        invoke("setPushInitiator", new Object[] { p0, p1 });
    }

    public String getPushInitiator() throws MDSFault, RemoteException {
        return (String) invoke("getPushInitiator", new Object[0]);
    }

    public ConnectionService getPushConnectionService() throws RemoteException, MDSFault {
        return (ConnectionService) invoke("getPushConnectionService", new Object[0]);
    }

    /**
     * addConnectionService and updateConnectionService send identical five-value arrays and differ
     * only in the operation name. The Admin stub has a single addOrUpdateConnectionService taking
     * three values instead.
     */
    public void addConnectionService(String p0, String p1, String p2, int p3, boolean p4) throws RemoteException, MDSFault, InvalidInputFault {
        invoke("addConnectionService", new Object[] { p0, p1, p2, p3, p4 });
    }

    public void updateConnectionService(String p0, String p1, String p2, int p3, boolean p4) throws RemoteException, MDSFault, InvalidInputFault {
        invoke("updateConnectionService", new Object[] { p0, p1, p2, p3, p4 });
    }

    /**
     * The boolean comes from casting to Boolean and unboxing, so a null or non-Boolean reply
     * throws here.
     */
    public boolean isConnectionServiceValid(String p0) throws RemoteException, MDSFault {
        return (Boolean) invoke("isConnectionServiceValid", new Object[] { p0 });
    }

    public void setPushConnectionService(String p0) throws RemoteException, InvalidInputFault, MDSFault {
        invoke("setPushConnectionService", new Object[] { p0 });
    }

    public void deleteConnectionService(String p0) throws RemoteException, MDSFault, ConnServiceInUseFault, InvalidInputFault {
        invoke("deleteConnectionService", new Object[] { p0 });
    }

    public Filter[] getAllEventSourceFilters() throws RemoteException, MDSFault {
        return (Filter[]) invoke("getAllEventSourceFilters", new Object[0]);
    }

    public void addEventSourceFilter(String p0) throws RemoteException, MDSFault {
        invoke("addEventSourceFilter", new Object[] { p0 });
    }

    public void deleteEventSourceFilter(String p0) throws RemoteException, MDSFault {
        invoke("deleteEventSourceFilter", new Object[] { p0 });
    }

    public ClientAdminPolicy[] getAllDevicePolicies() throws RemoteException, MDSFault {
        return (ClientAdminPolicy[]) invoke("getAllDevicePolicies", new Object[0]);
    }

    public ClientAdminPolicy getDevicePolicy(long p0) throws RemoteException, MDSFault, PolicyNotFoundFault {
        return (ClientAdminPolicy) invoke("getDevicePolicy", new Object[] { p0 });
    }

    /**
     * Returns a long unboxed from a Long. The Admin stub has only addOrUpdateDevicePolicy, which
     * returns nothing.
     */
    public long createDevicePolicy(ClientAdminPolicy p0) throws RemoteException, MDSFault, InvalidInputFault, PolicyDuplicatedFault {
        return (Long) invoke("createDevicePolicy", new Object[] { p0 });
    }

    public void updateDevicePolicy(ClientAdminPolicy p0) throws RemoteException, MDSFault, InvalidInputFault, PolicyNotFoundFault {
        invoke("updateDevicePolicy", new Object[] { p0 });
    }

    public void deleteDevicePolicy(long p0) throws RemoteException, MDSFault, PolicyInUseFault {
        invoke("deleteDevicePolicy", new Object[] { p0 });
    }

    /**
     * Same Boolean rule as isConnectionServiceValid.
     */
    public boolean isPolicyDeletionAllowed(long p0) throws RemoteException, MDSFault {
        return (Boolean) invoke("isPolicyDeletionAllowed", new Object[] { p0 });
    }

    /**
     * Takes a String array, a long, a Calendar and two ints. The Admin stub's assignPolicyToDevice
     * sends a ClientAdminPolicy object instead.
     */
    public void assignPolicyToDevice(String[] p0, long p1, Calendar p2, int p3, int p4) throws RemoteException, MDSFault, PolicyNotFoundFault, InvalidScheduleFault {
        invoke("assignPolicyToDevice", new Object[] { p0, p1, p2, p3, p4 });
    }

    /**
     * Reads and saves a single ServerSetting, where the Admin stub reads a ServerConfig and saves
     * a GeneralSetting array.
     */
    public ServerSetting getServerSetting() throws RemoteException, MDSFault {
        return (ServerSetting) invoke("getServerSetting", new Object[0]);
    }

    public void saveServerSetting(ServerSetting p0) throws RemoteException, MDSFault, InvalidInputFault {
        invoke("saveServerSetting", new Object[] { p0 });
    }

    public void startMDSServices() throws RemoteException, MDSFault {
        invoke("startMDSServices", new Object[0]);
    }

    public void stopMDSServices() throws RemoteException, MDSFault {
        invoke("stopMDSServices", new Object[0]);
    }

    public Certificate[] findAllCertificates() throws RemoteException, MDSFault {
        return (Certificate[]) invoke("findAllCertificates", new Object[0]);
    }

    public Certificate findCertificate(String p0) throws RemoteException, MDSFault {
        return (Certificate) invoke("findCertificate", new Object[] { p0 });
    }

    /**
     * The byte array is sent whole as one element, next to the String.
     */
    public void addCertificate(String p0, byte[] p1) throws RemoteException, MDSFault {
        invoke("addCertificate", new Object[] { p0, p1 });
    }

    public void deleteCertificate(String p0) throws RemoteException, MDSFault {
        invoke("deleteCertificate", new Object[] { p0 });
    }

    public void setLogLevel(LogLevel p0) throws RemoteException, MDSFault {
        invoke("setLogLevel", new Object[] { p0 });
    }

    public LogLevel getLogLevel() throws RemoteException, MDSFault {
        return (LogLevel) invoke("getLogLevel", new Object[0]);
    }

    public void setAllowLogStackTrace(boolean p0) throws RemoteException, MDSFault {
        invoke("setAllowLogStackTrace", new Object[] { p0 });
    }

    /**
     * Same Boolean unboxing rule as the other is methods.
     */
    public boolean isAllowLogStackTrace() throws RemoteException, MDSFault {
        return (Boolean) invoke("isAllowLogStackTrace", new Object[0]);
    }

    public void setAdminPassword(String p0) throws RemoteException, InvalidInputFault, MDSFault {
        invoke("setAdminPassword", new Object[] { p0 });
    }

    public void unregisterDevice(String[] p0) throws RemoteException, MDSFault {
        invoke("unregisterDevice", new Object[] { p0 });
    }

    public HttpProxyInfo[] getAllHttpProxies(HttpProxyFilter p0) throws RemoteException, MDSFault {
        return (HttpProxyInfo[]) invoke("getAllHttpProxies", new Object[] { p0 });
    }

    public void setAllHttpProxies(HttpProxyInfo[] p0) throws RemoteException, MDSFault, OperationWithArrayFault {
        invoke("setAllHttpProxies", new Object[] { p0 });
    }

    public void addDatabaseDriver(DatabaseDriverInfo[] p0) throws RemoteException, MDSFault, OperationWithArrayFault, OperationNotSupportedFault {
        invoke("addDatabaseDriver", new Object[] { p0 });
    }

    public void updateDatabaseDriver(DatabaseDriverInfo[] p0) throws RemoteException, MDSFault, OperationWithArrayFault, OperationNotSupportedFault {
        invoke("updateDatabaseDriver", new Object[] { p0 });
    }

    public DatabaseDriverInfo[] findDatabaseDriver(DatabaseDriverFilter p0) throws RemoteException, MDSFault, OperationNotSupportedFault {
        return (DatabaseDriverInfo[]) invoke("findDatabaseDriver", new Object[] { p0 });
    }

    /**
     * The Integer is unboxed to int, so a null reply throws NullPointerException here.
     */
    public int getWsdlRevision() throws RemoteException, MDSFault {
        return (Integer) invoke("getWsdlRevision", new Object[0]);
    }

    /**
     * RemoteException is not declared, so the try block converts it. An MDSFault is rethrown as it
     * is. Any other RemoteException becomes a new MDSFault built from its message alone, so the
     * original exception object and its stack trace do not reach the caller.
     */
    public void generateKeyPair(String p0, String p1, String p2, String p3, String p4, String p5, String p6, int p7, int p8) throws InvalidInputFault, CNMismatchFault, MDSFault {
        try {
            invoke("generateKeyPair", new Object[] { p0, p1, p2, p3, p4, p5, p6, p7, p8 });
        }
        catch (MDSFault f) {
            // Rethrown as it is, so the caller keeps the fault's own type and detail.
            throw f;
        }
        catch (RemoteException e) {
            // Only the message text is passed on, and getMessage may return null. The caught
            // exception is not handed to the new fault.
            throw new MDSFault(e.getMessage());
        }
    }

    /**
     * Same conversion as generateKeyPair. On success the cast String is returned, including null.
     */
    public String generateBase64EncodedCsr(String p0, String p1, String p2, String p3, String p4, String p5) throws InvalidInputFault, CNMismatchFault, MDSFault {
        try {
            return (String) invoke("generateBase64EncodedCsr", new Object[] { p0, p1, p2, p3, p4, p5 });
        }
        catch (MDSFault f) {
            throw f;
        }
        catch (RemoteException e) {
            throw new MDSFault(e.getMessage());
        }
    }

    /**
     * Same conversion again. The call is void, so the conversion is the method's only work beyond
     * invoke.
     */
    public void importCertificateChain(byte[] p0) throws InvalidCertificateFault, MDSFault {
        try {
            invoke("importCertificateChain", new Object[] { p0 });
        }
        catch (MDSFault f) {
            throw f;
        }
        catch (RemoteException e) {
            throw new MDSFault(e.getMessage());
        }
    }

    /**
     * This method and the two below also exist on the Admin stub. There, installApplication and
     * upgradeApplication declare AppProvisionFault instead of SignatureVerificationFault.
     */
    public long installApplication(String p0, String p1, Vendor p2, String p3, String p4, boolean p5) throws RemoteException, MDSFault, AppNotFoundFault, SignatureVerificationFault {
        return (Long) invoke("installApplication", new Object[] { p0, p1, p2, p3, p4, p5 });
    }

    public long upgradeApplication(String p0, String p1, Vendor p2, String p3, String p4) throws RemoteException, MDSFault, AppNotFoundFault, SignatureVerificationFault {
        return (Long) invoke("upgradeApplication", new Object[] { p0, p1, p2, p3, p4 });
    }

    /**
     * Like the install and upgrade calls, it needs a non-null Long back to return a long.
     */
    public long unInstallApplication(String p0, String p1, Vendor p2, String p3) throws RemoteException, MDSFault, AppNotFoundFault {
        return (Long) invoke("unInstallApplication", new Object[] { p0, p1, p2, p3 });
    }

    /**
     * The byte array goes whole as the last of four elements, and nothing is returned.
     */
    public void deployApplication(String p0, String p1, Vendor p2, byte[] p3) throws RemoteException, MDSFault {
        invoke("deployApplication", new Object[] { p0, p1, p2, p3 });
    }
}
