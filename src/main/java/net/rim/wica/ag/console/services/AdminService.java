/*
 * Declares what the console does against the MDSS administration web service: connecting, reading
 * server configuration and status, finding applications and devices, installing, upgrading and
 * uninstalling applications on one device or many, and setting the admin password. A connect
 * method must be called before any other operation, and AdminServiceImpl rejects earlier calls
 * with ServiceNotAvailableException. Remote failures surface as RemoteException or as the
 * service's own fault types, which callers handle per operation.
 */
package net.rim.wica.ag.console.services;

import java.rmi.RemoteException;

import net.rim.wica.ag.application.admin.ws.AppNotFoundFault;
import net.rim.wica.ag.application.admin.ws.AppSearchOption;
import net.rim.wica.ag.application.admin.ws.Application;
import net.rim.wica.ag.application.admin.ws.Device;
import net.rim.wica.ag.application.admin.ws.DeviceAppSearchOption;
import net.rim.wica.ag.application.admin.ws.DeviceDetail;
import net.rim.wica.ag.application.admin.ws.DeviceNotFoundFault;
import net.rim.wica.ag.application.admin.ws.InvalidInputFault;
import net.rim.wica.ag.application.admin.ws.MDSFault;
import net.rim.wica.ag.application.admin.ws.Vendor;
import net.rim.wica.ag.console.entities.ServerConfig;
import net.rim.wica.ag.console.exception.ServiceNotAvailableException;

/**
 * Defines an interface for a communicating with the MDS Administration Web Service.
 */
public interface AdminService
{

  /**
   * Connects with credentials, replacing any earlier connection held by the implementation. When
   * ping is true the server is contacted at once, so a failure to reach or authenticate shows up
   * here rather than on the first operation; BasePage passes false. A rejected login is reported
   * as AuthenticationException and any other failure as ServiceNotAvailableException.
   */
  public void connectToMDSSAdmin(String adminURL, String slipURL, String username, String password, boolean ping)
      throws ServiceNotAvailableException;

  /**
   * Connects to the MDSS Admin Service Provider
   * 
   * @param adminURL
   *          the admin webservice URL
   * @param slipURL
   *          the SLIP URL
   */
  public void connectToMDSSAdmin(String adminURL, String slipURL) throws ServiceNotAvailableException;

  /**
   * Installs an MDSS application
   * 
   * @param appIdentifier
   *          Application Identifier
   * @param appDescriptorVersion
   *          descriptor version
   * @param locales
   *          locales supported
   * @param vendor
   *          Application vendor
   * @param appInstallURL
   *          URL that points to a web application install page
   * @param devicePIN
   *          The PIN of the device
   * @throws RemoteException
   */
  public long installApplication(String appIdentifier, String appDescriptorVersion, String[] locales, Vendor vendor,
      String appInstallURL, String devicePIN) throws RemoteException, ServiceNotAvailableException;

  /**
   * Upgrades an MDSS application
   * 
   * @param appIdentifier
   *          Application Identifier
   * @param appDescriptorVersion
   *          descriptor version
   * @param locales
   *          locales supported
   * @param vendor
   *          Application vendor
   * @param appInstallURL
   *          URL that points to a web application install page
   * @param devicePIN
   *          The PIN of the device
   * @throws RemoteException
   */
  public long upgradeApplication(String appIdentifier, String appDescriptorVersion, String[] locales, Vendor vendor,
      String appInstallURL, String devicePIN) throws RemoteException, ServiceNotAvailableException;

  /**
   * Uninstalls an MDSS application
   * 
   * @param appIdentifier
   *          Application Identifier
   * @param appDescriptorVersion
   *          descriptor version
   * @param locales
   *          locales supported
   * @param vendor
   *          Application vendor
   * @param devicePIN
   *          The PIN of the device
   * @throws RemoteException
   */
  public long unInstallApplication(String appIdentifier, String appDescriptorVersion, String[] locales, Vendor vendor,
      String devicePIN) throws RemoteException, ServiceNotAvailableException;

  /**
   * Get the configuration of the MDSS.
   * 
   * @return All server configuration & status information.
   * @throws RemoteException
   */
  public ServerConfig getServerConfig() throws RemoteException, ServiceNotAvailableException;

  /**
   * Finds Applications whose name matches a search pattern.
   * 
   * @param pattern
   * @param appSearchOption
   * @throws RemoteException
   */
  public Application[] findApplications(String pattern, AppSearchOption appSearchOption) throws RemoteException, ServiceNotAvailableException;

  /**
   * Returns an array of all devices with an activated Mobile Wireless Apps profile.
   * 
   * @return Array of all devices with an activated Mobile Wireless Apps profile.
   * @throws RemoteException
   */
  public Device[] findDevices() throws RemoteException, ServiceNotAvailableException;

  /**
   * Returns a device with the given PIN
   * @param pin Device pin
   * @return Device details
   * @throws RemoteException
   * @throws ServiceNotAvailableException
   * @throws DeviceNotFoundFault
   */
  public DeviceDetail getDevice(String pin) throws RemoteException, ServiceNotAvailableException, DeviceNotFoundFault;

  /**
   * Returns an application with the given ID.
   * @param applicationID
   * @return An application with the given ID
   * @throws RemoteException
   * @throws ServiceNotAvailableException
   * @throws MDSFault
   * @throws AppNotFoundFault
   */
  public Application getApp(long applicationID) throws RemoteException, ServiceNotAvailableException, MDSFault,
      AppNotFoundFault;

  /**
   * Finds the registered devices among the given device PINs.
   * 
   * @param devicePINs
   *          Device PINs
   * @return The registered devices.
   * @throws RemoteException
   */
  public String[] findRegisteredDevices(String[] devicePINs) throws RemoteException, ServiceNotAvailableException,
      MDSFault;

  /**
   * Returns the array of Mobile Wireless Apps enabled devices with an application installed as defined by the search
   * option.
   * 
   * @param applicationID
   * @param deviceSearchOption
   * @throws RemoteException
   * @throws ServiceNotAvailableException
   * @throws MDSFault
   * @throws AppNotFoundFault
   */
  public Device[] findDevicesWithAppOption(long applicationID, DeviceAppSearchOption deviceSearchOption)
      throws RemoteException, ServiceNotAvailableException, MDSFault, AppNotFoundFault;

  /**
   * Returns an array of all Mobile Wireless Apps enabled devices with an application that has an older version
   * installed, as defined by the provided application version.
   * 
   * @param applicationURI
   * @param applicationVersion
   * @param applicationLocales
   * @return The array of devices with an older version of an application installed.
   * @throws RemoteException
   * @throws ServiceNotAvailableException
   * @throws MDSFault
   */
  public String[] findDevicesWithOldAppVersion(String applicationURI, String applicationVersion,
      String[] applicationLocales) throws RemoteException, ServiceNotAvailableException, MDSFault;

  /**
   * Removes all known unused versions of the application from the MDSS.
   * @param applicationID
   * @throws RemoteException
   * @throws ServiceNotAvailableException
   * @throws MDSFault
   * @throws AppNotFoundFault
   */
  public void removeUnusedApp(long applicationID) throws RemoteException, ServiceNotAvailableException, MDSFault,
      AppNotFoundFault;

  /**
   * Retrieves information about the Mobile Wireless Apps settings and commands on handheld, as defined by devicePin.
   * 
   * @param devicePIN
   * @throws RemoteException
   * @throws ServiceNotAvailableException
   */
  public void queryDevice(String devicePIN) throws RemoteException, ServiceNotAvailableException;

  /**
   * Deletes a device.
   * 
   * @param devicePIN
   * @throws RemoteException
   * @throws ServiceNotAvailableException
   */
  public void deleteDevice(String devicePIN) throws RemoteException, ServiceNotAvailableException;

  /**
   * Installs an MDSS application to one or more devices.
   * 
   * @param applicationURI
   * @param applicationVersion
   * @param vendor
   * @param appInstallURL
   * @param devicePINs
   * @throws RemoteException
   * @throws MDSFault
   * @throws AppNotFoundFault
   * @throws ServiceNotAvailableException
   */
  public void installApps(String applicationURI, String applicationVersion, Vendor vendor, String appInstallURL,
      String[] devicePINs) throws RemoteException, MDSFault, AppNotFoundFault, ServiceNotAvailableException;

  /**
   * Upgrades an MDSS application to one or more devices.
   * 
   * @param applicationURI
   * @param applicationVersion
   * @param vendor
   * @param appInstallURL
   * @param devicePINs
   * @throws RemoteException
   * @throws MDSFault
   * @throws AppNotFoundFault
   * @throws ServiceNotAvailableException
   */
  public void upgradeApps(String applicationURI, String applicationVersion, Vendor vendor, String appInstallURL,
      String[] devicePINs) throws RemoteException, MDSFault, AppNotFoundFault, ServiceNotAvailableException;

  /**
   * Uninstalls an MDSS application from one or more devices.
   * 
   * @param applicationURI
   * @param applicationVersion
   * @param vendor
   * @param devicePINs
   * @throws RemoteException
   * @throws MDSFault
   * @throws AppNotFoundFault
   * @throws ServiceNotAvailableException
   */
  public void unInstallApps(String applicationURI, String applicationVersion, Vendor vendor, String[] devicePINs)
      throws RemoteException, MDSFault, AppNotFoundFault, ServiceNotAvailableException;

  /**
   * Sets the administration password for this user.
   * 
   * @param password
   * @throws RemoteException
   * @throws InvalidInputFault
   * @throws ServiceNotAvailableException
   */
  public void setAdminPassword(String password) throws RemoteException, InvalidInputFault, ServiceNotAvailableException;

}
