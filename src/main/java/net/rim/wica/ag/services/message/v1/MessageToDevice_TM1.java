/*
 * Wraps one version 1 transport message bound for a device and exposes it through the
 * TransportMessageToDevice operations. Fields are written through a DataOutputStream_TM1 over the
 * message's data stream. Header settings go to the message header, and getPlainPayload()
 * serializes the message without security. createBundle() starts a MessageToDeviceBundle_TM1 with
 * this message first, and that bundle reaches the same transport object through the
 * package-private getTransportMessage().
 */
package net.rim.wica.ag.services.message.v1;

import net.rim.wica.ag.services.message.DeviceAddress;
import net.rim.wica.ag.services.message.MessageToDeviceBundle;
import net.rim.wica.ag.services.message.TransportMessageToDevice;
import net.rim.wica.ag.services.transformer.compactor.DataOutputStream;
import net.rim.wica.transport.message.TransportMessageV1;

/**
 * Implementation of a {@link TransportMessageToDevice} for
 * a protocol version 1 transport layer message.
 * <p>
 * This class is NOT thread safe.
 */
public class MessageToDevice_TM1 extends TransportMessageToDevice
{
  // This is the transport layer message instance that
  // will be sent to the device.

  private TransportMessageV1 _transportMsg;

  /**
   * Base public constructor.
   */

  public MessageToDevice_TM1
    (
      TransportMessageV1    transportMsg
    )
  {
    _transportMsg = transportMsg;
  }

  /**
   * Returns a data output stream object that can be
   * used to add fields to this message prior to
   * transport across the OTA link.
   * <p>
   *
   * @return a stream object representing the
   *         fields in this message
   */

  public DataOutputStream getDataOutputStream
      ( )
  {
    // Each call builds a new wrapper around the data stream returned by the transport message.
    return new DataOutputStream_TM1
      (
        _transportMsg.getDataStream()
      );
  }

  /**
   * Returns the size of the message to be transmitted
   * across the OTA transport, in bytes.
   */

  public int getOTASizeInBytes()
  {
    return _transportMsg.size();
  }

  /**
   * Sets this outgoing message to be treated as a notification, with
   * optional "keep last" notification strategy.
   *
   * @param background <code>true</code> to set as a low priority notification
   * which has the "background" flag set
   *
   * @param keepLast <code>true</code> to keep only the last notification
   */

  public void setMessageFlags(boolean background, boolean keepLast)
  {
  // Both notification flags go to the message header in one call; background and keepLast are set
  // independently.
  _transportMsg.getMessageHeader().setNotification(background, keepLast);
  }

  /**
  * Sets the message code associated with this message to <code>code</code>.
  */

  public void setMessageCode(int code)
  {
    _transportMsg.getMessageHeader().setMessageCode(code);
  }

  /**
   * Returns the message code assigned to this message.
   */

  protected int getMessageCode()
  {
    return _transportMsg.getMessageHeader().getMessageCode();
  }

  /**
   * Returns bytes to be optionally secured and transferred over the transport.
   *
   * @return the bytes to be transferred via my
   * {@link net.rim.wica.ag.services.device.Device}
   */

  public byte[] getPlainPayload()
  {
    // Serializes the message as it stands; no sender or wiclet IDs are set here and no security is
    // applied.
    return _transportMsg.serialize();
  }

  /**
   * Returns the transport message representing the actual
   * wire contents of this message.
   */

  TransportMessageV1 getTransportMessage()
  {
    // Package-private and returns the live object, so the bundle class in this package shares this
    // message's headers and can change them.
    return _transportMsg;
  }

  /**
   * The new bundle starts with this message as its only element and uses this message's transport
   * message as its initial bundle.
   */
  public MessageToDeviceBundle createBundle(DeviceAddress address, int securityMode)
  {
    return new MessageToDeviceBundle_TM1(this, address,securityMode);
  }

}
