/*
 * Wraps one version 2 transport message bound for a device behind the TransportMessageToDevice
 * operations. Fields are written through the version 1 DataOutputStream_TM1 class placed over the
 * version 2 data stream, and flags and message code go to the message header. createBundle()
 * starts a MessageToDeviceBundle_TM2 led by this message. That bundle reaches the live transport
 * message through the package-private getTransportMessage(), so both share the same headers.
 */
package net.rim.wica.ag.services.message.v2;

import net.rim.wica.ag.services.message.DeviceAddress;
import net.rim.wica.ag.services.message.MessageToDeviceBundle;
import net.rim.wica.ag.services.message.TransportMessageToDevice;
import net.rim.wica.ag.services.message.v1.DataOutputStream_TM1;
import net.rim.wica.ag.services.transformer.compactor.DataOutputStream;
import net.rim.wica.transport.message.TransportMessageV2;

/**
 * Implementation of a {@link TransportMessageToDevice} for
 * a protocol version 2 transport layer message.
 * <p>
 * This class is NOT thread safe.
 */
public class MessageToDevice_TM2 extends TransportMessageToDevice
{
  // This is the transport layer message instance that
  // will be sent to the device.

  private TransportMessageV2 _transportMsg;

  /**
   * Base public constructor.
   */

  public MessageToDevice_TM2
    (
      TransportMessageV2    transportMsg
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
    // The version 1 output stream class is reused for version 2 data; a new wrapper is made on
    // every call.
    return new DataOutputStream_TM1
      (
        _transportMsg.getDataStream()
      );
  }

  /**
   * Creates a bundle representation of this message
   */

  public MessageToDeviceBundle createBundle(DeviceAddress address, int securityMode)
  {
    // This message becomes the first element of the new bundle, and its transport message the
    // bundle's starting point.
    return new MessageToDeviceBundle_TM2(this, address,securityMode);
  }


  /**
   * Returns the size of the message to be transmitted
   * across the OTA transport, in bytes.
   */

  public int getOTASizeInBytes()
  {
    // The size comes from the transport message itself, as it stands at the time of the call.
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
  // Both notification flags are written to the message header in a single call.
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
    // Reads back the code stored by setMessageCode from the same header.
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
    // Serializes the unsecured message; any securing is left to the bundle path.
    return _transportMsg.serialize();
  }

  /**
   * Returns the transport message representing the actual
   * wire contents of this message.
   */

  TransportMessageV2 getTransportMessage()
  {
    // Returns the live transport message, not a copy, for use by MessageToDeviceBundle_TM2.
    return _transportMsg;
  }

}
