/*
 * Adapts a WSMDSSAdmin client to the AdminService interface. A connect method builds the client
 * and keeps it in a single field. Every other method checks that a client exists, forwards its
 * arguments unchanged and returns the client's result. AdminAuthenticationException from the
 * client is rethrown as the console's AuthenticationException, so pages can tell a rejected login
 * from an unreachable service, while RemoteException and the fault types pass through untouched.
 * Because the client lives in one mutable field, each connect call replaces it for all later calls
 * on this object.
 */
package net.rim.wica.ag.console.services;

import java.rmi.RemoteException;

import net.rim.wica.ag.application.admin.AdminAuthenticationException;
import net.rim.wica.ag.application.admin.WSMDSSAdmin;
import net.rim.wica.ag.application.admin.ws.AppNotFoundFault;
import net.rim.wica.ag.application.admin.ws.AppSearchOption;
import net.rim.wica.ag.application.admin.ws.Application;
import net.rim.wica.ag.application.admin.ws.Device;
import net.rim.wica.ag.application.admin.ws.DeviceAppSearchOption;
import net.rim.wica.ag.application.admin.ws.DeviceDetail;
import net.rim.wica.ag.application.admin.ws.DeviceNotFoundFault;
import net.rim.wica.ag.application.admin.ws.GeneralSetting;
import net.rim.wica.ag.application.admin.ws.InvalidInputFault;
import net.rim.wica.ag.application.admin.ws.MDSFault;
import net.rim.wica.ag.application.admin.ws.ServerConfigProperty;
import net.rim.wica.ag.application.admin.ws.ServerStatus;
import net.rim.wica.ag.application.admin.ws.Vendor;
import net.rim.wica.ag.console.entities.ServerConfig;
import net.rim.wica.ag.console.exception.AuthenticationException;
import net.rim.wica.ag.console.exception.ServiceNotAvailableException;

/**
 * Provides a wrapper service to communicate with the MDSS Admin Web Service.
 */
public class AdminServiceImpl implements AdminService
{

  /**
   * Stays null until a client has been constructed by a connect call; every operation tests it and
   * throws ServiceNotAvailableException while it is null.
   */
  private WSMDSSAdmin _admin;

  @Override
  public void connectToMDSSAdmin(String adminURL, String slipURL, String username, String password, boolean ping)
      throws ServiceNotAvailableException
  {
    try
    {
      // The field is assigned before the ping. If the ping then fails, the new client stays in
      // place; if the constructor throws, the previous client is kept.
      _admin = new WSMDSSAdmin(adminURL, slipURL, username, password);
      if (ping)
      {
        // An optional round trip that proves the URL and credentials work before the console
        // relies on them.
        _admin.ping();
      }
    }
    catch (AdminAuthenticationException e)
    {
      // Authentication failures are caught ahead of the general catch, so they keep their own type
      // instead of being reported as an unavailable service.
      throw new AuthenticationException("Service at " + adminURL, e);
    }
    catch (Exception e)
    {
      // Any other failure, from construction or from the ping, becomes
      // ServiceNotAvailableException naming the admin URL, with the cause attached.
      throw new ServiceNotAvailableException("Service at " + adminURL, e);
    }

  }

  @Override
  public void connectToMDSSAdmin(String adminURL, String slipURL) throws ServiceNotAvailableException
  {
    try
    {
      // Builds a client from the two URLs only and never pings; every failure becomes
      // ServiceNotAvailableException, with no separate authentication mapping.
      _admin = new WSMDSSAdmin(adminURL, slipURL);
    }
    catch (Exception e)
    {
      throw new ServiceNotAvailableException("Service at " + adminURL, e);
    }
  }

  /**
   * Installs an MDSS application
   * @param appIdentifier Application Identifier
   * @param appDescriptorVersion descriptor version
   * @param locales locales supported
   * @param vendor Application vendor
   * @param appInstallURL URL that points to a web application install page
   * @param devicePIN The PIN of the device
   * @throws RemoteException
   */
  @Override
  public long installApplication(String appIdentifier, String appDescriptorVersion, String[] locales, Vendor vendor,
      String appInstallURL, String devicePIN) throws RemoteException, ServiceNotAvailableException
  {
    // This guard is shared by every operation: without a prior connect there is no client to
    // forward to.
    if (_admin == null)
    {
      throw new ServiceNotAvailableException("MDSIS Admin Service not defined.");
    }
    try
    {
      // Returns the long produced by the client unchanged.
      return _admin.installApplication(appIdentifier, appDescriptorVersion, locales, vendor, appInstallURL, devicePIN);
    }
    catch (AdminAuthenticationException e)
    {
      // The exception is wrapped without a message, unlike on the connect path, which adds the
      // admin URL.
      throw new AuthenticationException(e);
    }
  }

  /**
   * Upgrades an MDSS application
   * @param appIdentifier Application Identifier
   * @param appDescriptorVersion descriptor version
   * @param locales locales supported
   * @param vendor Application vendor
   * @param appInstallURL URL that points to a web application install page
   * @param devicePIN The PIN of the device
   * @throws RemoteException
   */
  @Override
  public long upgradeApplication(String appIdentifier, String appDescriptorVersion, String[] locales, Vendor vendor,
      String appInstallURL, String devicePIN) throws RemoteException, ServiceNotAvailableException
  {
    try
    {
      if (_admin == null)
      {
        throw new ServiceNotAvailableException("MDSIS Admin Service not defined.");
      }
      return _admin.upgradeApplication(appIdentifier, appDescriptorVersion, locales, vendor, appInstallURL, devicePIN);
    }
    catch (AdminAuthenticationException e)
    {
      throw new AuthenticationException(e);
    }
  }

  /**
   * Uninstalls an MDSS application
   * @param appIdentifier Application Identifier
   * @param appDescriptorVersion descriptor version
   * @param locales locales supported
   * @param vendor Application vendor
   * @param devicePIN The PIN of the device
   * @throws RemoteException
   */
  @Override
  public long unInstallApplication(String appIdentifier, String appDescriptorVersion, String[] locales, Vendor vendor,
      String devicePIN) throws RemoteException, ServiceNotAvailableException
  {
    try
    {
      if (_admin == null)
      {
        throw new ServiceNotAvailableException("MDSIS Admin Service not defined.");
      }
      return _admin.unInstallApplication(appIdentifier, appDescriptorVersion, locales, vendor, devicePIN);
    }
    catch (AdminAuthenticationException e)
    {
      throw new AuthenticationException(e);
    }
  }

  /**
   * Get the configuration of the MDSS.
   *
   * @return All server configuration & status information. Cannot return null.
   * @throws RemoteException
   */
  @Override
  public ServerConfig getServerConfig() throws RemoteException, ServiceNotAvailableException
  {
    if (_admin == null)
    {
      throw new ServiceNotAvailableException("MDSIS Admin Service not defined.");
    }
    try
    {
      // The result is built from two remote calls, server configuration first and then server
      // status. An authentication failure in either one is mapped the same way.
      net.rim.wica.ag.application.admin.ws.ServerConfig svrConfig = _admin.getServerConfig();
      // This is the console-side ServerConfig, a different type from the web-service ServerConfig
      // of the same name read just above.
      ServerConfig conf = new ServerConfig();

      conf.setMdscs(svrConfig.getCs());
      // Only three setting names are recognized and any other setting is ignored. If a recognized
      // setting is absent, its field keeps whatever the new ServerConfig started with.
      for (GeneralSetting s : svrConfig.getServerSettings())
      {
        if (s.getName().equals(ServerConfigProperty.AllOW_SSL_BACKENDS))
        {
          // Boolean.parseBoolean yields true only for "true" in any letter case. So "TRUE" gives
          // true, while "yes", "1" or a null value all give false.
          conf.setAllowAccessSSLBackends(Boolean.parseBoolean(s.getValue()));
        }
        else if (s.getName().equals(ServerConfigProperty.ALLOW_UNSIGNED_APPS))
        {
          conf.setAllowUnsigedApplications(Boolean.parseBoolean(s.getValue()));
        }
        else if (s.getName().equals(ServerConfigProperty.SERVER_VERSION))
        {
          // The version is copied as text, without parsing.
          conf.setVersion(s.getValue());
        }
      }
      // Status is fetched after the settings loop; if this call fails, the partly filled
      // ServerConfig is discarded and never returned.
      ServerStatus status = _admin.getServerStatus();
      // Stores the running status's underlying value rather than the status object itself.
      conf.setRunningStatus(status.getRunningStatus().getValue());
      conf.setAppsInstalled(status.getAppsInstalled());
      conf.setDevicesOffline(status.getDevicesOffline());
      conf.setDevicesOnline(status.getDevicesOnline());
      // Never null on a normal return, because the object is created before any field is filled.
      return conf;
    }
    catch (AdminAuthenticationException e)
    {
      throw new AuthenticationException(e);
    }
  }

  /**
   * Finds Applications whose name matches a search pattern.
   * @param pattern
   * @param appSearchOption
   * @throws RemoteException
   */
  @Override
  public Application[] findApplications(String pattern, AppSearchOption appSearchOption) throws RemoteException,
      ServiceNotAvailableException
  {
    if (_admin == null)
    {
      throw new ServiceNotAvailableException("MDSIS Admin Service not defined.");
    }
    try
    {
      // The pattern and search option are passed through without checks; matching is done by the
      // service.
      return _admin.findApplications(pattern, appSearchOption);
    }
    catch (AdminAuthenticationException e)
    {
      throw new AuthenticationException(e);
    }
  }

  /**
   * Returns an array of all devices with an activated Mobile Wireless Apps profile.
   * @throws RemoteException
   */
  @Override
  public Device[] findDevices() throws RemoteException, ServiceNotAvailableException
  {
    if (_admin == null)
    {
      throw new ServiceNotAvailableException("MDSIS Admin Service not defined.");
    }
    try
    {
      // Takes no filter; the service decides which devices come back.
      return _admin.findDevices();
    }
    catch (AdminAuthenticationException e)
    {
      throw new AuthenticationException(e);
    }
  }

  /**
   * Returns a device with the given PIN
   * @throws DeviceNotFoundFault
   * @throws ServiceNotAvailableException
   * @throws RemoteException
   */
  @Override
  public DeviceDetail getDevice(String pin) throws RemoteException, ServiceNotAvailableException, DeviceNotFoundFault
  {
    if (_admin == null)
    {
      throw new ServiceNotAvailableException("MDSIS Admin Service not defined.");
    }
    try
    {
      // Any DeviceNotFoundFault passes through unwrapped, because only
      // AdminAuthenticationException is caught.
      return _admin.getDevice(pin);
    }
    catch (AdminAuthenticationException e)
    {
      throw new AuthenticationException(e);
    }
  }

  /**
   * Returns an application with the given ID.
   * @param applicationID
   * @throws AppNotFoundFault
   * @throws MDSFault
   * @throws ServiceNotAvailableException
   * @throws RemoteException
   */
  @Override
  public Application getApp(long applicationID) throws RemoteException, ServiceNotAvailableException, MDSFault,
      AppNotFoundFault
  {
    if (_admin == null)
    {
      throw new ServiceNotAvailableException("MDSIS Admin Service not defined.");
    }
    try
    {
      // MDSFault and AppNotFoundFault likewise reach the caller unchanged.
      return _admin.getApp(applicationID);
    }
    catch (AdminAuthenticationException e)
    {
      throw new AuthenticationException(e);
    }
  }

  /**
   * Finds the registered devices among the given device PINs.
   * 
   * @param devicePINs
   *          Device PINs
   * @return The registered devices.
   * @throws RemoteException
   */
  @Override
  public String[] findRegisteredDevices(String[] devicePINs) throws RemoteException, ServiceNotAvailableException,
      MDSFault
  {
    if (_admin == null)
    {
      throw new ServiceNotAvailableException("MDSIS Admin Service not defined.");
    }
    try
    {
      // The input array is handed over as is, and the client's answer is returned without
      // filtering.
      return _admin.findRegisteredDevices(devicePINs);
    }
    catch (AdminAuthenticationException e)
    {
      throw new AuthenticationException(e);
    }
  }

  /**
   * Returns the array of Mobile Wireless Apps enabled devices with an application installed as defined by the search
   * option.
   * 
   * @param applicationID
   * @param deviceSearchOption
   * @throws AppNotFoundFault
   * @throws MDSFault
   * @throws ServiceNotAvailableException
   * @throws RemoteException
   */
  @Override
  public Device[] findDevicesWithAppOption(long applicationID, DeviceAppSearchOption deviceSearchOption)
      throws RemoteException, ServiceNotAvailableException, MDSFault, AppNotFoundFault
  {
    if (_admin == null)
    {
      throw new ServiceNotAvailableException("MDSIS Admin Service not defined.");
    }
    try
    {
      // The search option decides which devices qualify for the given application ID.
      return _admin.findDevicesWithAppOption(applicationID, deviceSearchOption);
    }
    catch (AdminAuthenticationException e)
    {
      throw new AuthenticationException(e);
    }
  }

  /**
   * Returns an array of all Mobile Wireless Apps enabled devices with an application that has an older version
   * installed, as defined by the provided application version.
   * 
   * @param applicationURI
   * @param applicationVersion
   * @param applicationLocales
   * @return The array of devices with an older version of an application installed.
   * @throws MDSFault
   * @throws ServiceNotAvailableException
   * @throws RemoteException
   */
  @Override
  public String[] findDevicesWithOldAppVersion(String applicationURI, String applicationVersion,
      String[] applicationLocales) throws RemoteException, ServiceNotAvailableException, MDSFault
  {
    if (_admin == null)
    {
      throw new ServiceNotAvailableException("MDSIS Admin Service not defined.");
    }
    try
    {
      // The version and locales are forwarded together; comparing them with installed versions is
      // left to the service.
      return _admin.findDevicesWithOldAppVersion(applicationURI, applicationVersion, applicationLocales);
    }
    catch (AdminAuthenticationException e)
    {
      throw new AuthenticationException(e);
    }
  }

  /**
   * Removes all known unused versions of the application from the MDSS.
   *
   * @param applicationID
   * @throws RemoteException
   * @throws ServiceNotAvailableException
   * @throws MDSFault
   * @throws AppNotFoundFault
   */
  @Override
  public void removeUnusedApp(long applicationID) throws RemoteException, ServiceNotAvailableException, MDSFault,
      AppNotFoundFault
  {
    if (_admin == null)
    {
      throw new ServiceNotAvailableException("MDSIS Admin Service not defined.");
    }
    try
    {
      // A void call: success is shown only by the absence of an exception.
      _admin.removeUnusedApp(applicationID);
    }
    catch (AdminAuthenticationException e)
    {
      throw new AuthenticationException(e);
    }
  }

  /**
   * Retrieves information about the Mobile Wireless Apps settings and commands on handheld, as defined by devicePin.
   * 
   * @param devicePIN
   * @throws RemoteException
   */
  @Override
  public void queryDevice(String devicePIN) throws RemoteException, ServiceNotAvailableException
  {
    if (_admin == null)
    {
      throw new ServiceNotAvailableException("MDSIS Admin Service not defined.");
    }
    try
    {
      // The wrapper returns nothing, so callers get no query data back from this method.
      _admin.queryDevice(devicePIN);
    }
    catch (AdminAuthenticationException e)
    {
      throw new AuthenticationException(e);
    }
  }

  /**
   * Deletes a device.
   * 
   * @param devicePIN
   * @throws RemoteException
   */
  @Override
  public void deleteDevice(String devicePIN) throws RemoteException, ServiceNotAvailableException
  {
    if (_admin == null)
    {
      throw new ServiceNotAvailableException("MDSIS Admin Service not defined.");
    }
    try
    {
      _admin.deleteDevice(devicePIN);
    }
    catch (AdminAuthenticationException e)
    {
      throw new AuthenticationException(e);
    }
  }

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
   */
  @Override
  public void installApps(String applicationURI, String applicationVersion, Vendor vendor, String appInstallURL,
      String[] devicePINs) throws RemoteException, MDSFault, AppNotFoundFault, ServiceNotAvailableException
  {
    if (_admin == null)
    {
      throw new ServiceNotAvailableException("MDSIS Admin Service not defined.");
    }
    try
    {
      // Bulk counterpart of installApplication: one call covers all PINs and returns nothing, so
      // there is no per-device result to inspect.
      _admin.installApps(applicationURI, applicationVersion, vendor, appInstallURL, devicePINs);
    }
    catch (AdminAuthenticationException e)
    {
      throw new AuthenticationException(e);
    }
  }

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
   */
  @Override
  public void upgradeApps(String applicationURI, String applicationVersion, Vendor vendor, String appInstallURL,
      String[] devicePINs) throws RemoteException, MDSFault, AppNotFoundFault, ServiceNotAvailableException
  {
    if (_admin == null)
    {
      throw new ServiceNotAvailableException("MDSIS Admin Service not defined.");
    }
    try
    {
      // Bulk counterpart of upgradeApplication; like installApps it returns no value.
      _admin.upgradeApps(applicationURI, applicationVersion, vendor, appInstallURL, devicePINs);
    }
    catch (AdminAuthenticationException e)
    {
      throw new AuthenticationException(e);
    }
  }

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
   */
  @Override
  public void unInstallApps(String applicationURI, String applicationVersion, Vendor vendor, String[] devicePINs)
      throws RemoteException, MDSFault, AppNotFoundFault, ServiceNotAvailableException
  {
    if (_admin == null)
    {
      throw new ServiceNotAvailableException("MDSIS Admin Service not defined.");
    }
    try
    {
      // Bulk counterpart of unInstallApplication; unlike the single-device form, it takes no
      // locales.
      _admin.unInstallApps(applicationURI, applicationVersion, vendor, devicePINs);
    }
    catch (AdminAuthenticationException e)
    {
      throw new AuthenticationException(e);
    }
  }

  /**
   * Sets the administration password for this user.
   * 
   * @param password
   * @throws ServiceNotAvailableException
   * @throws InvalidInputFault
   * @throws RemoteException
   */
  @Override
  public void setAdminPassword(String password) throws RemoteException, InvalidInputFault, ServiceNotAvailableException
  {
    if (_admin == null)
    {
      throw new ServiceNotAvailableException("MDSIS Admin Service not defined.");
    }
    try
    {
      // The password is forwarded exactly as given, and an InvalidInputFault from the client
      // passes through unwrapped.
      _admin.setAdminPassword(password);
    }
    catch (AdminAuthenticationException e)
    {
      throw new AuthenticationException(e);
    }
  }
}
