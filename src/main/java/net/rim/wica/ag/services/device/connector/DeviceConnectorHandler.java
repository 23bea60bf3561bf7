package net.rim.wica.ag.services.device.connector;

/**
 * A handler for receiving a device connector message.
 */
public interface DeviceConnectorHandler
{
  /**
   * Handle device connector messages.
   * @param msg The received message.
   */
  public void receiveMessage(DeviceConnectorMessage msg);
}
