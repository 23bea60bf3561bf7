/*
 * Wraps one version 2 transport message received from a device and gives read access to its
 * fields, raw bytes and message code. The sender address is taken from the message header when the
 * wrapper is built.
 */
package net.rim.wica.ag.services.message.v2;

import net.rim.wica.ag.services.message.DeviceAddress;
import net.rim.wica.ag.services.message.TransportMessageFromDevice;
import net.rim.wica.ag.services.message.v1.DataInputStream_TM1;
import net.rim.wica.ag.services.transformer.compactor.DataInputStream;
import net.rim.wica.transport.message.TransportMessageV2;

/**
 * {@link MessageFromDevice} implementation for a transport layer
 * version 2 message.
 */
public class MessageFromDevice_TM2 extends TransportMessageFromDevice
{
  // The transport layer message received from the device
  private TransportMessageV2 _transportMsg;

  /**
   * Base public constructor.
   */

  public MessageFromDevice_TM2
    (
      TransportMessageV2 transportMsg
    )
  {
    // The sender ID and wiclet ID from the common header form the DeviceAddress passed to the
    // superclass, before the message itself is stored.
    super(new DeviceAddress(transportMsg.getCommonHeader().getSenderId(),
                            transportMsg.getCommonHeader().getWicletId()));
    _transportMsg = transportMsg;
  }

  /**
   * Returns a data input stream object that can be
   * used to retrieve fields from this message.
   * <p>
   * The returned object can only read forward in the
   * message, from the current position
   */

  public DataInputStream getDataInputStream()
  {
    // Reads use the version 1 input stream class, which is given both the data stream and the
    // whole message.
    return new DataInputStream_TM1
    (
      _transportMsg.getDataStream(),
      _transportMsg
    );
  }

  /**
   * Returns the bytes associated with this message
   */

  public byte[] getPlainPayload()
  {
    return _transportMsg.serialize();
  }

  /**
   * Returns the message code associated with this message.
   */

  public int getOperationCode()
  {
    // The operation code is the message code from the message header.
    return _transportMsg.getMessageHeader().getMessageCode();
  }
}
