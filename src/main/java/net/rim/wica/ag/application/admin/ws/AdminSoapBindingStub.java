/*
 * Axis client stub of the Admin port, as AdminServiceLocator hands it out to the console.
 */
package net.rim.wica.ag.application.admin.ws;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.Service;

import net.rim.wica.ag.application.discovery.ws.common.v1.DependencyItem;
import net.rim.wica.ag.application.discovery.ws.common.v1.DeploymentDescriptor;
import net.rim.wica.ag.application.discovery.ws.inquiry.v1.AppInfo;
import net.rim.wica.ag.application.discovery.ws.inquiry.v1.AppInfo1;
import net.rim.wica.ag.application.discovery.ws.inquiry.v1.AppSearchCriteria;
import net.rim.wica.ag.application.discovery.ws.inquiry.v1.AppSearchCriteria1;
import net.rim.wica.ag.services.admin.ClientAdminPolicy;

import org.apache.axis.AxisFault;

/**
 * Same pattern as AdminMgmtSoapBindingStub: the arguments go to the inherited invoke in declared
 * order under a fixed operation string, and the result is cast. Unlike that stub, every method
 * here declares RemoteException, and none catches or converts an exception.
 */
public class AdminSoapBindingStub extends BindingStub implements Admin {
    /**
     * The beans, enumerations and faults of the admin and admin management ports.
     */
    static final Class[] TYPES = {
        MDSFault.class, InvalidInputFault.class, AppNotFoundFault.class, AppProvisionFault.class, AppInUseFault.class,
        CNMismatchFault.class, ConnServiceInUseFault.class, DeviceNotFoundFault.class, InvalidCertificateFault.class,
        InvalidScheduleFault.class, OperationNotSupportedFault.class, OperationWithArrayFault.class,
        PolicyDuplicatedFault.class, PolicyInUseFault.class, PolicyNotFoundFault.class, SignatureVerificationFault.class,
        RunningStatus.class, LogLevel.class, DeviceSearchOption.class, UpgradeOption.class, UninstallOption.class,
        QuarantineAppOption.class, UnquarantineAppOption.class, MsgDeliveryMode.class, MsgDirection.class,
        MsgSecurityMode.class, MsgType.class, PropertyType.class, ServerConfigProperty.class, InstallOption.class,
        AppSearchOption.class, DeviceAppSearchOption.class, ServerStopReason.class, DbDriverType.class,
        App.class, AppDetail.class, Application.class, Certificate.class, ConnectionService.class,
        DatabaseDriverFilter.class, DatabaseDriverInfo.class, Device.class, DeviceApp.class, DeviceDetail.class,
        Filter.class, GeneralSetting.class, HttpProxyFilter.class, HttpProxyInfo.class, MonitorInfo.class,
        MonitoredMessage.class, ServerConfig.class, ServerSetting.class, ServerStatus.class, Vendor.class,
        ClientAdminPolicy.class, AppInfo.class, AppInfo1.class, AppSearchCriteria.class, AppSearchCriteria1.class,
        DeploymentDescriptor.class, DependencyItem.class };

    /**
     * AdminMgmtSoapBindingStub reads this as well, so both stubs are built with this namespace,
     * and changing it here changes both.
     */
    static final String NAMESPACE = "http://rim.net/wica/ag/application/admin/ws";

    /**
     * An AxisFault from BindingStub's constructor propagates from here.
     * AdminServiceLocator.getAdmin(URL) catches it and returns null, so a failure there shows up
     * as a null stub.
     */
    public AdminSoapBindingStub(URL endpointURL, Service service) throws AxisFault {
        super(endpointURL, service, Admin.class, NAMESPACE,
              TYPES);
    }

    /**
     * The operation name and argument match the AdminMgmt stub's getServerStatus. The boolean is
     * boxed to Boolean.
     */
    public ServerStatus getServerStatus(boolean p0) throws RemoteException, MDSFault {
        return (ServerStatus) invoke("getServerStatus", new Object[] { p0 });
    }

    /**
     * No arguments, so an empty array is sent rather than null.
     */
    public RunningStatus ping() throws RemoteException, MDSFault {
        return (RunningStatus) invoke("ping", new Object[0]);
    }

    /**
     * Casts to Application where the AdminMgmt stub casts the result of the same operation name to
     * AppDetail. A reply of another type fails here with ClassCastException. The long is boxed to
     * Long.
     */
    public Application getApp(long p0) throws RemoteException, MDSFault, AppNotFoundFault {
        return (Application) invoke("getApp", new Object[] { p0 });
    }

    /**
     * Declares AppProvisionFault rather than the AdminMgmt stub's SignatureVerificationFault. The
     * result must be a non-null Long to unbox.
     */
    public long installApplication(String p0, String p1, Vendor p2, String p3, String p4, boolean p5) throws RemoteException, MDSFault, AppNotFoundFault, AppProvisionFault {
        return (Long) invoke("installApplication", new Object[] { p0, p1, p2, p3, p4, p5 });
    }

    public long upgradeApplication(String p0, String p1, Vendor p2, String p3, String p4) throws RemoteException, MDSFault, AppNotFoundFault, AppProvisionFault {
        return (Long) invoke("upgradeApplication", new Object[] { p0, p1, p2, p3, p4 });
    }

    public long unInstallApplication(String p0, String p1, Vendor p2, String p3) throws RemoteException, MDSFault, AppNotFoundFault {
        return (Long) invoke("unInstallApplication", new Object[] { p0, p1, p2, p3 });
    }

    public DeviceDetail getDevice(String p0) throws RemoteException, MDSFault, DeviceNotFoundFault {
        return (DeviceDetail) invoke("getDevice", new Object[] { p0 });
    }

    public void queryRuntimeStatus(String[] p0) throws RemoteException, MDSFault {
        invoke("queryRuntimeStatus", new Object[] { p0 });
    }

    public ConnectionService[] getAllConnectionServices() throws RemoteException, MDSFault {
        return (ConnectionService[]) invoke("getAllConnectionServices", new Object[0]);
    }

    /**
     * The whole ConnectionService array is sent as one argument element.
     */
    public void setAllConnectionServices(ConnectionService[] p0) throws RemoteException, MDSFault {
        invoke("setAllConnectionServices", new Object[] { p0 });
    }

    public void setPushInitiator(String p0, String p1) throws InvalidInputFault, MDSFault, RemoteException {
        invoke("setPushInitiator", new Object[] { p0, p1 });
    }

    public String getPushInitiator() throws MDSFault, RemoteException {
        return (String) invoke("getPushInitiator", new Object[0]);
    }

    /**
     * One operation covers both adding and updating and sends three values. The AdminMgmt stub
     * splits this into add and update calls of five values each.
     */
    public void addOrUpdateConnectionService(String p0, int p1, boolean p2) throws RemoteException, MDSFault, InvalidInputFault {
        invoke("addOrUpdateConnectionService", new Object[] { p0, p1, p2 });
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
     * Adds or updates in one operation and returns nothing, unlike createDevicePolicy on the
     * AdminMgmt stub, which returns a long.
     */
    public void addOrUpdateDevicePolicy(ClientAdminPolicy p0) throws RemoteException, MDSFault, InvalidInputFault, PolicyNotFoundFault {
        invoke("addOrUpdateDevicePolicy", new Object[] { p0 });
    }

    public void deleteDevicePolicy(long p0) throws RemoteException, MDSFault, PolicyInUseFault {
        invoke("deleteDevicePolicy", new Object[] { p0 });
    }

    /**
     * Sends the String array together with a whole ClientAdminPolicy. The AdminMgmt stub sends a
     * long, a Calendar and two ints instead.
     */
    public void assignPolicyToDevice(String[] p0, ClientAdminPolicy p1) throws RemoteException, MDSFault {
        invoke("assignPolicyToDevice", new Object[] { p0, p1 });
    }

    /**
     * The read type differs from the write type: reading gives a ServerConfig, while
     * saveServerConfig takes a GeneralSetting array.
     */
    public ServerConfig getServerConfig() throws RemoteException, MDSFault {
        return (ServerConfig) invoke("getServerConfig", new Object[0]);
    }

    public void saveServerConfig(GeneralSetting[] p0) throws RemoteException, MDSFault, InvalidInputFault {
        invoke("saveServerConfig", new Object[] { p0 });
    }

    public Certificate[] findAllCertificates() throws RemoteException, MDSFault {
        return (Certificate[]) invoke("findAllCertificates", new Object[0]);
    }

    public Certificate findCertificate(String p0) throws RemoteException, MDSFault {
        return (Certificate) invoke("findCertificate", new Object[] { p0 });
    }

    /**
     * Declares InvalidInputFault, which the AdminMgmt stub's addCertificate does not.
     */
    public void addCertificate(String p0, byte[] p1) throws RemoteException, MDSFault, InvalidInputFault {
        invoke("addCertificate", new Object[] { p0, p1 });
    }

    public void deleteCertificate(String p0) throws RemoteException, MDSFault {
        invoke("deleteCertificate", new Object[] { p0 });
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
     * Nine values are sent, with the two ints boxed to Integer. Any exception from invoke
     * propagates unchanged, whereas the AdminMgmt stub turns a RemoteException into an MDSFault.
     */
    public void generateKeyPair(String p0, String p1, String p2, String p3, String p4, String p5, String p6, int p7, int p8) throws InvalidInputFault, CNMismatchFault, MDSFault, RemoteException {
        invoke("generateKeyPair", new Object[] { p0, p1, p2, p3, p4, p5, p6, p7, p8 });
    }

    /**
     * Whatever invoke returns is cast to String, and null passes through. A RemoteException
     * propagates unchanged, as in generateKeyPair.
     */
    public String generateBase64EncodedCsr(String p0, String p1, String p2, String p3, String p4, String p5) throws InvalidInputFault, CNMismatchFault, MDSFault, RemoteException {
        return (String) invoke("generateBase64EncodedCsr", new Object[] { p0, p1, p2, p3, p4, p5 });
    }

    /**
     * The certificate bytes go whole as the only element, and no conversion of exceptions takes
     * place.
     */
    public void importCertificateChain(byte[] p0) throws InvalidCertificateFault, MDSFault, RemoteException {
        invoke("importCertificateChain", new Object[] { p0 });
    }

    /**
     * At run time the result must itself be an Application[]. A null result passes the cast and is
     * returned as null.
     */
    public Application[] findApplications(AppSearchOption p0, String p1) throws RemoteException, MDSFault, InvalidInputFault {
        return (Application[]) invoke("findApplications", new Object[] { p0, p1 });
    }

    public Device[] findDevices(DeviceSearchOption p0, String p1) throws RemoteException, MDSFault {
        return (Device[]) invoke("findDevices", new Object[] { p0, p1 });
    }

    public Device[] findDevicesWithAppOption(long p0, DeviceAppSearchOption p1) throws RemoteException, MDSFault, AppNotFoundFault {
        return (Device[]) invoke("findDevicesWithAppOption", new Object[] { p0, p1 });
    }

    /**
     * The String array argument goes in as a single element, and a String array is cast back.
     */
    public String[] findRegisteredDevices(String[] p0) throws RemoteException, MDSFault {
        return (String[]) invoke("findRegisteredDevices", new Object[] { p0 });
    }

    /**
     * Three values are sent: two Strings, then a String array. The two Strings share a type, so
     * swapping them at a call site still compiles.
     */
    public String[] findDevicesWithOldAppVersion(String p0, String p1, String[] p2) throws RemoteException, MDSFault {
        return (String[]) invoke("findDevicesWithOldAppVersion", new Object[] { p0, p1, p2 });
    }

    /**
     * Declares no AppInUseFault, unlike the AdminMgmt version.
     */
    public void removeUnusedApp(long p0) throws RemoteException, MDSFault, AppNotFoundFault {
        invoke("removeUnusedApp", new Object[] { p0 });
    }

    /**
     * installApps, upgradeApps and unInstallApps are void and take a String array last, whereas
     * the single-application methods above return a long.
     */
    public void installApps(String p0, String p1, Vendor p2, String p3, String[] p4) throws RemoteException, MDSFault, AppNotFoundFault, AppProvisionFault {
        invoke("installApps", new Object[] { p0, p1, p2, p3, p4 });
    }

    public void upgradeApps(String p0, String p1, Vendor p2, String p3, String[] p4) throws RemoteException, MDSFault, AppNotFoundFault, AppProvisionFault {
        invoke("upgradeApps", new Object[] { p0, p1, p2, p3, p4 });
    }

    /**
     * Sends four values: unlike installApps and upgradeApps, it has no fourth String before the
     * array.
     */
    public void unInstallApps(String p0, String p1, Vendor p2, String[] p3) throws RemoteException, MDSFault, AppNotFoundFault {
        invoke("unInstallApps", new Object[] { p0, p1, p2, p3 });
    }

    /**
     * The same operation name and faults appear on the AdminMgmt stub. The String is the only
     * element sent, and nothing comes back.
     */
    public void setAdminPassword(String p0) throws RemoteException, InvalidInputFault, MDSFault {
        invoke("setAdminPassword", new Object[] { p0 });
    }
}
