/*
 * Splits an incoming TransportMessageV3 that may carry several messages into one
 * MessageFromDevice_TM3 per contained message. The message count in the common header decides the
 * path: a single message is wrapped directly, otherwise the transport layer's debundle does the
 * split.
 */
package net.rim.wica.ag.services.message.v3;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.services.message.MessageException;
import net.rim.wica.ag.services.message.MessageFromDeviceBundle;
import net.rim.wica.ag.services.message.TransportMessageFromDevice;
import net.rim.wica.transport.message.TransportMessageException;
import net.rim.wica.transport.message.TransportMessageV3;

public class MessageFromDeviceBundle_TM3 implements MessageFromDeviceBundle
{
  private static final ErrorCode DEBUNDLE_ERROR
    = ErrorCode.MESSAGE_MALFORMED_COMPACT_MSG;

  private TransportMessageV3 _transportMsg;

  public MessageFromDeviceBundle_TM3(TransportMessageV3 transportMsg)
  {
    _transportMsg = transportMsg;
  }

  /**
   * Debundle a WICA Transport message.
   *
   * @return  Array of TransportMessagesFromDevice contained in the bundle.
   *          May contain only one, in which case it's not really a bundle.
   */
  public TransportMessageFromDevice[] debundle()
    throws MessageException
  {
    int bundleSize = _transportMsg.getCommonHeader().getMessageCount();
    // A count of one skips debundle and wraps the original message, so a message that is not a
    // bundle is never split.
    if (bundleSize == 1) {
      return new MessageFromDevice_TM3[] { new MessageFromDevice_TM3(_transportMsg) };
    }

    TransportMessageV3[] transportMsgs = new TransportMessageV3[0];

    try {
      // Transport failures become a MessageException with MESSAGE_MALFORMED_COMPACT_MSG, keeping
      // the original as the cause.
      transportMsgs = _transportMsg.debundle();
    } catch (TransportMessageException e) {
      throw new MessageException(DEBUNDLE_ERROR, e);
    }

    TransportMessageFromDevice[] deviceMsgs
      = new MessageFromDevice_TM3[bundleSize];
    
    // Iterates up to the header count; with a count of 3 it wraps transportMsgs[0], [1] and [2] in
    // that order.
    for (int i = 0; i < bundleSize; i++) {
      deviceMsgs[i] = new MessageFromDevice_TM3(transportMsgs[i]);
    }

    return deviceMsgs;
  }
}
