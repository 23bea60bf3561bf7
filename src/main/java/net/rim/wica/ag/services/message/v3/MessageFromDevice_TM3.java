/*
 * Wraps one received TransportMessageV3 as a TransportMessageFromDevice, exposing its sender
 * address, operation code, serialized bytes and a typed reader over its data.
 */
package net.rim.wica.ag.services.message.v3;

import net.rim.wica.ag.services.message.DeviceAddress;
import net.rim.wica.ag.services.message.TransportMessageFromDevice;
import net.rim.wica.ag.services.transformer.compactor.DataInputStream;
import net.rim.wica.transport.message.TransportMessageV3;

/**
 * Implementation of @link(TransportMessageFromDevice) for WICA Transport Message.
 *
 */
public class MessageFromDevice_TM3 extends TransportMessageFromDevice
{
  private TransportMessageV3 _transportMsg;

  public MessageFromDevice_TM3(TransportMessageV3 transportMsg)
  {
    // The address is built once, at construction, from the common header's sender id and wiclet
    // id.
    super(new DeviceAddress(transportMsg.getCommonHeader().getSenderId(),
                            transportMsg.getCommonHeader().getWicletId()));
    _transportMsg = transportMsg;
  }

  public DataInputStream getDataInputStream()
  {
    // Each call makes a new reader and passes the message itself as the payload, so the reader's
    // toByteArray serializes the same message as getPlainPayload.
    return new DataInputStream_TM3(_transportMsg.getDataStream(),
                                   _transportMsg);
  }

  public byte[] getPlainPayload()
  {
    return _transportMsg.serialize();
  }

  public int getOperationCode()
  {
    // The operation code is taken from the message header, not the common header.
    return _transportMsg.getMessageHeader().getMessageCode();
  }
}
