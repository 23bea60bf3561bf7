package net.rim.wica.ag.services.lifecycle;

/**
 * The interface that clients need to implement to get lifecycle events
 * when a device or wiclet on a device changes state
 */
public interface LifecycleListener {

  /**
   * Invoked when a wiclet is being installed
   *
   * @param obj - the DeviceWiclet instance that describes the wiclet installation
   */
  void onDeviceWicletInstall(DeviceWiclet obj);

  /**
   * Invoked when a wiclet is being removed
   *
   * @param obj - the DeviceWiclet instance that describes the wiclet removal
   */
  void onDeviceWicletMarkedForUninstall(DeviceWiclet obj);

  /**
   * Invoked when a wiclet is being marked for compatible upgrade
   *
   * @param obj - the DeviceWiclet instance that describes the wiclet version update
   */
  void onDeviceWicletMarkedForCompatibleUpgrade(DeviceWiclet obj);

  /**
   * Invoked when a wiclet is being quarantined
   *
   * @param obj - the DeviceWiclet instance that describes the wiclet quarantine
   */
  void onDeviceWicletQuarantine(DeviceWiclet obj);

  /**
   * Invoked when a wiclet is being Unquarantined
   *
   * @param obj - the DeviceWiclet instance that describes the wiclet Unquarantine
   */
  void onDeviceWicletUnQuarantine(DeviceWiclet obj);

  /**
   * Invoked when all outbound messages are to be held for the device if
   * wiclet flow control is active
   *
   * @param obj - the DeviceWiclet instance that describes the wiclet
   */
  void onDeviceWicletFlowControlSendAll(DeviceWiclet obj);

  /**
   * Invoked when all outbound messages are to be held for the device if
   * the wiclet is in the foreground and to allow messages for visible wiclets if
   * wiclet flow control is active.
   *
   * @param obj - the DeviceWiclet instance that describes the wiclet
   */
  void onDeviceWicletFlowControlSuspendForeground(DeviceWiclet obj);

  /**
   * Invoked when all outbound messages are to be held for the device if
   * the wiclet is in either the foreground or background and to allow
   * only idle messages for visible wiclets if wiclet flow control is active.
   *
   * @param obj - the DeviceWiclet instance that describes the wiclet
   */
  void onDeviceWicletFlowControlSuspendAll(DeviceWiclet obj);

  /**
   * Invoked when a device is being created
   *
   * @param obj - the Device instance that describes the new device
   */
  void onDeviceRegister(Device obj);

  /**
   * Invoked when a device is being removed
   *
   * @param deviceID - the Device ID of the device being removed
   */
  void onDeviceUnRegister(long deviceID);

  /**
   * Invoked when a clientAdminPolicy for the device changes
   *
   * @param obj - the Device instance that describes the device
   */
  void onDeviceClientAdminPolicyUpdate(Device obj);

  /**
   * Invoked when the list of Connection Services for the device changes
   *
   * @param device - the Device instance that describes the device
   */
  void onDeviceConnectionServicesUpdate( Device device );
}
