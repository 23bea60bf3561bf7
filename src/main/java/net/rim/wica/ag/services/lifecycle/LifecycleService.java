package net.rim.wica.ag.services.lifecycle;

import java.sql.Timestamp;
import java.util.List;

import net.rim.wica.ag.base.util.ManagedService;
import net.rim.wica.ag.services.application.WicletDuplicateException;
import net.rim.wica.ag.services.application.WicletNotFoundException;
import net.rim.wica.ag.services.connector.browserPush.BrowserPushDeviceDetail;
import net.rim.wica.ag.services.cs.MDS;

/**
 * Name: LifecycleService
 * 
 * Abstract: The device lifecycle service interface defines a set of methods
 * that can be used to manipulate devices, wiclets (applications) on
 * devices, and the state of those devices and wiclets.
 */
public interface LifecycleService extends ManagedService {

  /**
   * Create a new device object
   * 
   * @param id
   *          This field must match the Device ID found in the certificate
   * @param mds
   *          mds to be used
   * @param containsWidsets
   *          true if this device has Widsets, false otherwise
   * @param publicKey
   *          W2003 placeholder for the device's public key that was exchanged
   *          as part of device registration (this will contain both Exponent
   *          and Modulus bytes separated by a hard-coded separator byte value)
   * @param version
   *          Widget Container version, will be null if containsWidsets is
   *          false
   * @param featureVersions
   *          An array of the feature versions supported by the device
   * @return true if device successfully created
   * @throws LifecycleException
   *           generic lifecycle exception
   */
  boolean createDevice( String id, MDS mds, boolean containsWidsets,
      DevicePublicKey publicKey, String version,
      FeatureVersion[] featureVersions ) throws LifecycleException;

  /**
   * Create a new device object
   * 
   * @param id
   *          This field must match the Device ID found in the certificate
   * @param mds
   *          mds to be used
   * @param containsWidsets
   *          true if this device has Widsets, false otherwise
   * @param key
   *          A non-expiring, secret key that is known only to the device and
   *          the Widget Gateway to be used when renewing the shared secret key
   *          during Widget Gateway provisioning
   * @param version
   *          Widget Container version, will be null if containsWidsets is
   *          false
   * @param featureVersions
   *          An array of the feature versions supported by the device
   * @param secondaryKey
   *          a secondary registration key for the device
   * @param isQ10
   *          the device type flag
   * @return true if device successfully created
   * @throws LifecycleException
   *           generic lifecycle exception
   */
  boolean createDevice( String id, MDS mds, boolean containsWidsets,
      RegistrationKey key, String version, FeatureVersion[] featureVersions,
      RegistrationKey secondaryKey, boolean isQ10 )
      throws LifecycleException;

  /**
   * Remove an existing device from our DB
   * 
   * @param deviceID
   *          ID of the device to be removed
   * @throws LifecycleException
   *           generic lifecycle exception
   */
  void removeDevice( long deviceID ) throws LifecycleException;

  /**
   * Retrieve device information from our DB
   * 
   * @param deviceID
   *          ID of the device to be retrieved as supplied by the back-end
   *          radio server
   * @return Device instance associated with the specified device ID
   * @throws DeviceNotFoundException
   *           device not found in the device database
   * @throws LifecycleException
   *           generic lifecycle exception
   */
  Device getDevice( long deviceID ) throws DeviceNotFoundException,
      LifecycleException;

  /**
   * Retrieve the device ID of a device registered with the specified PIN number
   * if known.
   * 
   * @param pin
   *          the publicPIN A PIN (or MDS IMEI). the pin-number is assumed to
   *          be specified in a normalized form.
   * @return the device ID (a big-endian long given to device by MDS for a
   *         specific PIN) associated with the normalized PIN
   * @throws LifecycleException
   *           generic LifecycleException exception
   */
  long getDeviceID( String pin ) throws LifecycleException;

  /**
   * Retrieve the device PIN by the device ID.
   * 
   * @param deviceID
   *          the device id A device ID (sent by MDS in the case of RIM devices)
   * @return a PIN that corresponds with this deviceID
   */
  String getDevicePINByID( long deviceID );

  /**
   * Retrieve all device configurations from our DB
   * 
   * @return a List of Device instances associated with all configured devices
   * @throws LifecycleException
   *           generic lifecycle exception
   */
  List<Device> findAllDevices() throws LifecycleException;

  /**
   * Retrieve device configurations with the given status from our DB
   * 
   * @param status
   *          the status type of the list of devices that should be returned.
   * @return a List of Device instances associated with the given status
   * @throws LifecycleException
   *           generic lifecycle exception
   */
  List<Device> findDevicesByStatus( int status ) throws LifecycleException;

  /**
   * Retrieve devices associated with the specified MDS from our DB
   * 
   * @param mdsID
   *          mds used
   * @return a List of Device instances that are using the specified MDS
   * @throws LifecycleException
   *           generic lifecycle exception
   */
  List<Device> findDevicesByMDS( long mdsID ) throws LifecycleException;

  /**
   * Modify an existing device object to reflect a new MDS context
   * 
   * @param deviceID
   *          device id to be associated with the new CS
   * @param mds
   *          the corresponding new mds
   * @throws DeviceNotFoundException
   *           device not found in the device database
   * @throws LifecycleException
   *           generic lifecycle exception
   */
  void setDeviceCS( long deviceID, MDS mds ) throws DeviceNotFoundException,
      LifecycleException;

  /**
   * Set an existing device to offline
   * 
   * @param deviceID
   *          device id to be set to offline
   * @throws DeviceNotFoundException
   *           device not found in the device database
   * @throws LifecycleException
   *           generic lifecycle exception
   */
  void setOffline( long deviceID ) throws DeviceNotFoundException,
      LifecycleException;

  /**
   * Set an existing device to online
   * 
   * @param deviceID
   *          device id to be set to online
   * @throws DeviceNotFoundException
   *           device not found in the device database
   * @throws LifecycleException
   *           generic lifecycle exception
   */
  void setOnline( long deviceID ) throws DeviceNotFoundException,
      LifecycleException;

  /**
   * Set the MemoryStatus for an existing device
   * 
   * @param deviceID
   *          device id to apply the new memory status
   * @param isMemoryFull
   *          the new memory status to be applied
   * @throws DeviceNotFoundException
   *           device not found in the device database
   * @throws LifecycleException
   *           generic lifecycle exception
   */
  void setMemoryStatus( long deviceID, boolean isMemoryFull )
      throws DeviceNotFoundException, LifecycleException;

  /**
   * Set the REProvisionStatus for an existing device
   * 
   * @param deviceID
   *          device id to apply the new REProvision status
   * @param version
   *          the device requesting the REProvision
   * @param newStatus
   *          the new REProvision status to be applied
   * @throws DeviceNotFoundException
   *           device not found in the device database
   * @throws LifecycleException
   *           generic lifecycle exception
   */
  void setREProvisionStatus( long deviceID, String version, int newStatus )
      throws DeviceNotFoundException, LifecycleException;

  /**
   * Get the number of devices in the DB
   * 
   * @param status
   *          the status of the devices to get the number of
   * @return The number of devices in the Lifecycle database in a particular
   *         status.
   */
  int getDeviceCount( int status );

  /**
   * Set the client administration policy for a device.
   * 
   * @param deviceID
   *          the device ID
   * @param clientAdminPolicyID
   *          the client administration policy ID
   * @throws DeviceNotFoundException
   *           if the device could not be found
   * @throws LifecycleException
   */
  void setClientAdminPolicy( long deviceID, long clientAdminPolicyID )
      throws DeviceNotFoundException, LifecycleException;

  /**
   * Retrieve devices associated with the specified clientAdminPolicy
   * 
   * @param clientAdminPolicyID
   *          clientAdminPolicyID used
   * @return a List of Device instances that are using the specified
   *         clientAdminPolicy
   * @throws LifecycleException
   *           generic lifecycle exception
   */
  List<Device> findDevicesByPolicy( long clientAdminPolicyID )
      throws LifecycleException;

  /**
   * Retrieve devices do not associated with a specified clientAdminPolicy
   * 
   * @param clientAdminPolicyID
   *          clientAdminPolicyID used
   * @return a List of Device instances to associate with the specified
   *         clientAdminPolicy
   * @throws LifecycleException
   *           generic lifecycle exception
   */
  List<Device> findDevicesWithoutPolicy( long clientAdminPolicyID )
      throws LifecycleException;

  /*
  * ************** Device Wiclet Operation Methods **************
  */
  /**
   * Assign a wiclet (from the list of global wiclets) to a specific device. If
   * this wiclet has already been added for this device, a
   * WicletDuplicateException is thrown.
   * 
   * @param deviceID
   *          device id to assign to
   * @param wicletID
   *          Wiclet id to assign
   * @param version
   *          version of the wiclet to be added
   * @param lifetime
   *          Lifetime of this wiclet if this is a treated as a temporary wiclet
   *          (null indicates permanent)
   * @param isWidset
   *          whether the application to be added is a widset
   * @return Device Wiclet instance
   * @throws WicletNotFoundException
   *           the specified wiclet ID not in the Wiclet database
   * @throws WicletDuplicateException
   *           a register attempt using a Wiclet ID that is already in the Wiclet
   *           database
   * @throws LifecycleException
   *           generic lifecycle exception
   */
  DeviceWiclet addWicletToDevice( long deviceID, long wicletID, long version,
      Timestamp lifetime, boolean isWidset ) throws WicletNotFoundException,
      WicletDuplicateException, LifecycleException;

  /**
   * Remove an existing wiclet from the actual device.
   * <p>
   * This does not remove the device configuration, but instead set the wiclet
   * to a state of being flagged for removal. This wiclet can not be added for a
   * device after removing it. Note: you must use a different wiclet when adding
   * the wiclet to the device.
   * 
   * @param deviceID
   *          device id to assign to
   * @param wicletID
   *          Wiclet id to assign
   * @throws LifecycleException
   *           generic lifecycle exception
   */
  void removeWicletFromDevice( long deviceID, long wicletID )
      throws LifecycleException;

  /**
   * Retrieve wiclet on a device from our DB
   * 
   * @param deviceID
   *          device id to assign to
   * @param wicletID
   *          Wiclet id to assign
   * @return Device Wiclet instance
   * @throws DeviceWicletNotFoundException
   *           device wiclet not found in the device database
   * @throws LifecycleException
   *           generic lifecycle exception
   */
  DeviceWiclet getDeviceWiclet( long deviceID, long wicletID )
      throws DeviceWicletNotFoundException, LifecycleException;

  /**
   * Retrieve wiclet on a device from our DB, using External Wiclet ID as
   * obtained when creating the device's DeviceWicletAssociation
   * 
   * @param deviceID
   *          device id 
   * @param externalWicletID
   *          ID of the wiclet as known by the device
   * @return Device Wiclet instance
   * @throws DeviceWicletNotFoundException
   *           device wiclet not found in the device database
   * @throws LifecycleException
   *           generic lifecycle exception
   */
  DeviceWiclet getDeviceWicletExternal( long deviceID, long externalWicletID )
      throws DeviceWicletNotFoundException, LifecycleException;

  /**
   * Retrieve wiclet on a device from our DB using Wiclet URI as the search key
   * 
   * @param deviceID
   *          device id to assign to
   * @param wicletURIPrefix
   *          the wiclet URI (prefix). returns the first result ...
   *          non-deterministic if multiple URI's start with same string:
   *          "Hello World" and "Hello World Wide Web"
   * @return Device Wiclet instance
   * @throws DeviceWicletNotFoundException
   *           device wiclet not found in the device database
   * @throws LifecycleException
   *           generic lifecycle exception
   */
  DeviceWiclet getDeviceWiclet( long deviceID, String wicletURIPrefix )
      throws DeviceWicletNotFoundException, LifecycleException;

  /**
   * Retrieve devices by configuration associated with the specified wiclet
   * 
   * @param wicletID
   *          Wiclet id to be applied
   * @param status
   *          the status of the devices to retrieve
   * @return a List of Device instances that are using the specified WicletID
   * @throws LifecycleException
   *           generic lifecycle exception
   */
  List<Device> findDevicesByWicletStatus( long wicletID, int status )
      throws LifecycleException;

  /**
   * Retrieve devices with the specified Browser Push app
   * 
   * @param appID
   *          the app ID
   * @param appLabel
   *          the app label used by the devices
   * @param type
   *          the app type (cs/we) to filter on
   * @return a List of device identifiers that have the specified app
   * @throws LifecycleException
   *           generic lifecycle exception
   */
  List<String> findDevicesWithBrowserPushApp( long appID, String appLabel,
      int type ) throws LifecycleException;

  /**
   * Retrieve devices by wiclet version based on the specified wicletURIPrefix
   * 
   * @param wicletName
   *          Wiclet name to match (if null, uses wicletURIPrefix)
   * @param wicletURIPrefix
   *          Browser Push app URI (if null, uses wicletName)
   * @param cVersions
   *          the compatible versions of the Browser Push app to find
   * @param status
   *          the status of the devices to retrieve
   * @return a List of Device instances that are using the specified WicletID
   * @throws LifecycleException
   *           generic lifecycle exception
   */
  List<Device> findDevicesByWicletVersion( String wicletName,
      String wicletURIPrefix, String[] cVersions, int status )
      throws LifecycleException;

  /**
   * Retrieve devices by wiclet/DMX version based on the specified
   * wicletURIPrefix
   * 
   * @param wicletName
   *          Wiclet name to match (if null, uses wicletURIPrefix)
   * @param wicletURIPrefix
   *          Browser Push app URI (if null, uses wicletName)
   * @param dmxVersion
   *          the version of the Browser Push app to find
   * @return a List of Device instances that are using the specified WicletID
   * @throws LifecycleException
   *           generic lifecycle exception
   */
  List<Device> findDevicesByWicletDMXVersion( String wicletName,
      String wicletURIPrefix, String dmxVersion ) throws LifecycleException;

  /**
   * Retrieve Browser Push apps by version based on the specified
   * appURIPrefix and status
   * 
   * @param appURIPrefix
   *          Browser Push app URI
   * @param appVersion
   *          the version of the Browser Push app to find
   * @param status
   *          the status of the apps to retrieve
   * @return a List of DeviceWiclet instances matching the specified app,
   *         version and status
   * @throws LifecycleException
   *           generic lifecycle exception
   */
  List<DeviceWiclet> findDevicesByBrowserPushAppVersion( String appURIPrefix,
      String appVersion, int status ) throws LifecycleException;

  /**
   * Retrieve devices with no installed wiclet instances for the specified
   * wiclet name.
   * 
   * @param wicletName
   *          Wiclet name to match
   * @return a List of Device instances without the specified wiclet
   * @throws LifecycleException
   *           generic lifecycle exception
   */
  List<Device> findDevicesWithoutWiclet( String wicletName )
      throws LifecycleException;

  /**
   * Retrieve the number of wiclet instances for the specified wicletID
   * 
   * @param wicletID
   *          Wiclet id to be applied
   * @param status
   *          status to be used for search
   * @return the number of devices with the specified wiclet in the specified
   *         status
   */
  int getDeviceNumByWicletStatus( long wicletID, int status );

  /**
   * Retrieve all wiclet on a device from our DB
   * 
   * @param deviceID
   *          device id to assign to
   * @return a List of DeviceWiclet instance that are using the specified
   *         deviceID
   * @throws LifecycleException
   *           generic lifecycle exception
   */
  List<DeviceWiclet> findWicletsOnDevice( long deviceID )
      throws LifecycleException;

  /**
   * Retrieve all Browser Push App on a device from our DB
   * 
   * @param pin
   *          PIN of the device
   * @return a List of DeviceWiclet instance that are on the specified device
   * @throws LifecycleException
   *           generic lifecycle exception
   */
  List<DeviceWiclet> findBrowserPushAppsOnDevice( String pin )
      throws LifecycleException;

  /**
   * Retrieve a list of DeviceWiclet based on status
   * 
   * @param deviceID
   *          device id to assign to
   * @param status
   *          the status of the device wiclets to retrieve
   * @return a List of DeviceWiclet instance that are using the specified
   *         deviceID with the specified status
   * @throws LifecycleException
   *           generic lifecycle exception
   */
  List<DeviceWiclet> findDeviceWicletsByStatus( long deviceID, int status )
      throws LifecycleException;

  /**
   * Retrieve the wiclet ID based on the external (unique within the device)
   * wiclet ID and the device's ID
   * 
   * @param deviceID
   *          device id to assign to
   * @param externalWicletID
   *          the integer ID the device uses to identify this wiclet
   * @return the internal WICA wiclet ID for the specified wiclet
   * @throws WicletNotFoundException
   *           a device wiclet with the specified external identifier is not
   *           defined in the Wiclet database
   * @throws LifecycleException
   *           a device is not found
   */
  long getWicletIDByExternalWicletID( long deviceID, long externalWicletID )
      throws WicletNotFoundException, LifecycleException;

  /**
   * Quarantine a wiclet by WidgetID.
   * 
   * @param wicletID
   *          the Wiclet ID to quarantine
   * @throws WicletNotFoundException
   *           the specified wiclet ID not in the Wiclet database
   * @throws LifecycleException
   *           failed quarantining the installed wiclets
   */
  void quarantineWiclet( long wicletID ) throws WicletNotFoundException,
      LifecycleException;

  /**
   * Quarantine a wiclet by DeviceID and WidgetID.
   * 
   * @param deviceID
   *          the DeviceID of the device to quarantine
   * @param wicletID
   *          the Wiclet ID to quarantine
   * @throws DeviceWicletNotFoundException
   *           the specified DeviceWiclet ID not in the Wiclet database
   * @throws LifecycleException
   *           failed quarantining the installed wiclets
   */
  void quarantineWiclet( long deviceID, long wicletID )
      throws DeviceWicletNotFoundException, LifecycleException;

  /**
   * Un-Quarantine a wiclet by WidgetID.
   * 
   * @param wicletID
   *          the Wiclet ID to un-quarantine
   * @throws WicletNotFoundException
   *           the specified wiclet ID not in the Wiclet database
   * @throws LifecycleException
   *           failed un-quarantining the installed wiclets
   */
  void unQuarantineWiclet( long wicletID ) throws WicletNotFoundException,
      LifecycleException;

  /**
   * Un-Quarantine a wiclet by DeviceID and WidgetID.
   * 
   * @param deviceID
   *          the DeviceID of the device to un-quarantine
   * @param wicletID
   *          the Wiclet ID to un-quarantine
   * @throws DeviceWicletNotFoundException
   *           the specified DeviceWiclet ID not in the Wiclet database
   * @throws LifecycleException
   *           failed un-quarantining the installed wiclets
   */
  void unQuarantineWiclet( long deviceID, long wicletID )
      throws DeviceWicletNotFoundException, LifecycleException;

  /**
   * Associate the specified Browser Push application with a device
   * 
   * @param pin
   *          the PIN of the device where the Browser Push card was added.
   * @param wicletID
   *          the wicletID of the Browser Push application that was added to
   *          this device.
   * @throws LifecycleException
   *           generic lifecycle exception
   */
  void addBrowserPushAppToDevice( String pin, long wicletID )
      throws LifecycleException;

  /**
   * Update the hash value for the specified Browser Push application
   * 
   * @param pin
   *          the PIN of the device where the Browser Push card was added.
   * @param wicletID
   *          the wicletID of the Browser Push application that was added to
   *          this device.
   * @param hash
   *          the hash of this application
   * @throws LifecycleException
   *           generic lifecycle exception
   */
  void updateHashForBrowserPushApp( String pin, long wicletID, long hash )
      throws LifecycleException;

  /**
   * a Browser Push application was removed from this device, so remove it
   * 
   * @param pin
   *          PIN of the device to disassociate
   * @param wicletID
   *          the wicletID of the Browser Push application
   * @throws LifecycleException
   *           generic lifecycle exception
   */
  public void removeBrowserPushAppFromDevice( String pin, long wicletID )
      throws LifecycleException;

  /**
   * Retrieves the list of subscriptions for the specified device.
   * 
   * @param deviceID
   *          ID of the device.
   * @return List of Browser Push app subscription.
   * @throws LifecycleException
   *           if the device record isn't found.
   */
  List<BrowserPushDeviceDetail> getDeviceDetailsForBrowserPushApp(
      long deviceID ) throws LifecycleException;
}
