package net.rim.wica.ag.services.lifecycle;

/**
 * The interface that clients need to implement to get lifecycle events
 * when a device or wiclet on a device changes state
 */
public interface LifecycleListener {

  /**
   * Invoked when a wiclet is being installed
   *
   * @param deviceWiclet - the DeviceWiclet instance that describes the wiclet installation
   */
  void onDeviceWicletInstall(DeviceWiclet deviceWiclet);

  /**
   * Invoked when a wiclet is being removed
   *
   * @param deviceWiclet - the DeviceWiclet instance that describes the wiclet removal
   */
  void onDeviceWicletMarkedForUninstall(DeviceWiclet deviceWiclet);

  /**
   * Invoked when a wiclet is being marked for compatible upgrade
   *
   * @param deviceWiclet - the DeviceWiclet instance that describes the wiclet version update
   */
  void onDeviceWicletMarkedForCompatibleUpgrade(DeviceWiclet deviceWiclet);

  /**
   * Invoked when a wiclet is being quarantined
   *
   * @param deviceWiclet - the DeviceWiclet instance that describes the wiclet quarantine
   */
  void onDeviceWicletQuarantine(DeviceWiclet deviceWiclet);

  /**
   * Invoked when a wiclet is being Unquarantined
   *
   * @param deviceWiclet - the DeviceWiclet instance that describes the wiclet Unquarantine
   */
  void onDeviceWicletUnQuarantine(DeviceWiclet deviceWiclet);

  /**
   * Invoked when all outbound messages are to be held for the device if
   * wiclet flow control is active
   *
   * @param deviceWiclet - the DeviceWiclet instance that describes the wiclet
   */
  void onDeviceWicletFlowControlSendAll(DeviceWiclet deviceWiclet);

  /**
   * Invoked when all outbound messages are to be held for the device if
   * the wiclet is in the foreground and to allow messages for visible wiclets if
   * wiclet flow control is active.
   *
   * @param deviceWiclet - the DeviceWiclet instance that describes the wiclet
   */
  void onDeviceWicletFlowControlSuspendForeground(DeviceWiclet deviceWiclet);

  /**
   * Invoked when all outbound messages are to be held for the device if
   * the wiclet is in either the foreground or background and to allow
   * only idle messages for visible wiclets if wiclet flow control is active.
   *
   * @param deviceWiclet - the DeviceWiclet instance that describes the wiclet
   */
  void onDeviceWicletFlowControlSuspendAll(DeviceWiclet deviceWiclet);

  /**
   * Invoked when a device is being created
   *
   * @param device - the Device instance that describes the new device
   */
  void onDeviceRegister(Device device);

  /**
   * Invoked when a device is being removed
   *
   * @param deviceID - the Device ID of the device being removed
   */
  void onDeviceUnRegister(long deviceID);

  /**
   * Invoked when a clientAdminPolicy for the device changes
   *
   * @param device - the Device instance that describes the device
   */
  void onDeviceClientAdminPolicyUpdate(Device device);

  /**
   * Invoked when the list of Connection Services for the device changes
   *
   * @param device - the Device instance that describes the device
   */
  void onDeviceConnectionServicesUpdate( Device device );
}
