/*
 * Splits a version 2 transport message received from a device into per-message
 * MessageFromDevice_TM2 wrappers. The message count in its common header decides whether any
 * splitting is needed.
 */
package net.rim.wica.ag.services.message.v2;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.services.message.MessageException;
import net.rim.wica.ag.services.message.MessageFromDeviceBundle;
import net.rim.wica.ag.services.message.TransportMessageFromDevice;
import net.rim.wica.transport.message.TransportMessageException;
import net.rim.wica.transport.message.TransportMessageV2;

/**
 * Transport version 2 implementation of an {@link MessageFromDeviceBundle}
 */

public class MessageFromDeviceBundle_TM2 implements MessageFromDeviceBundle
{
  private final static ErrorCode DEBUNDLE_ERROR =
    ErrorCode.MESSAGE_MALFORMED_COMPACT_MSG;

  private TransportMessageV2 _transportMsg;

  /**
   * Creates a new bundle for a received transport message.
   *
   * @param transportMsg the transport version 2 message received
   * from the device
   */

  public MessageFromDeviceBundle_TM2
    (
      TransportMessageV2 transportMsg
    )
  {
    _transportMsg = transportMsg;
  }

  /**
   * Returns an array of transport version 2 messages.
   */

  public TransportMessageFromDevice[] debundle() throws MessageException
  {
    int bundleSize = _transportMsg.getCommonHeader().getMessageCount();

    // A count of 1 wraps the received message itself and never calls the transport debundle.
    if (bundleSize == 1)
    {
      return new MessageFromDevice_TM2[] {new MessageFromDevice_TM2(_transportMsg)};
    }


    TransportMessageV2[] transportMsgs = new TransportMessageV2[0];

    try
    {
      transportMsgs = _transportMsg.debundle();
    }
    catch (TransportMessageException e)
    {
      // Transport failures are rethrown as MessageException with DEBUNDLE_ERROR, keeping the
      // cause.
      throw new MessageException(DEBUNDLE_ERROR, e);
    }

    // The header count, not the length of the returned array, sizes the result. For example, a
    // count of 3 wraps transportMsgs[0] to transportMsgs[2], and a count of 0 gives an empty
    // array.
    TransportMessageFromDevice[] deviceMsgs =
                  new MessageFromDevice_TM2[bundleSize];

    for (int i=0; i<bundleSize; i++)
    {
      deviceMsgs[i] = new MessageFromDevice_TM2(transportMsgs[i]);
    }

    return deviceMsgs;
  }
}
