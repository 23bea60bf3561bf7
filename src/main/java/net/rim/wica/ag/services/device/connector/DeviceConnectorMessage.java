package net.rim.wica.ag.services.device.connector;

import net.rim.wica.ag.services.connector.Acknowledgable;

/**
 * A message to/from the device. It provides its message payload, and the id of
 * the device to which to send the message or from which the message was received. <P>
 * The format of the message is dependant on the type of implementation.
 * To ACK the message, use the {@link #ack()} method.
 */
public interface DeviceConnectorMessage extends Acknowledgable
{

  /**
   * @return The device ID from which this message came, or to which it should go.
   */
  public long getDeviceID();
  
  /**
   * The message payload.
   * @return The payload.
   */
  public byte[] getPayload();

  /**
   *  The target address for the destination of this message.
   * @return  The target address for the destination of this message.
   */
  public String getTargetAddress();

  /**
   * The username that should be supplied if authenticated access is required.
   * @return The username that should be supplied.
   */
  public String getUsername();
  
  /**
   * The password that should be supplied if authenticated access is required.
   * @return The password that should be supplied
   */
  public String getPassword();

}
