package net.rim.wica.ag.services.device.connector;

import net.rim.wica.ag.base.util.ManagedService;

/**
 * A service that is capable of physically getting the message to/from the
 * device. It has the ability to send a device connector message and to receive
 * a device connector message.
 * <P>
 * A device connector physically gets the message to and from the device.
 * Without a device connector, the agent middleware would have no way of
 * communicating with the device.
 */
public interface DeviceConnector extends ManagedService
{
  /**
   * Send a message.
   * 
   * @param msg
   *          The message to send.
   */
  public void sendMessage(DeviceConnectorMessage msg);

  /**
   * Initialize the device connector. This must be done after the device
   * connector is created, but before it is started. <BR>
   * 
   * @param dch
   *          The device connector handler to use for receiving messages.
   */
  public void init(DeviceConnectorHandler dch);
}
