/*
 * Wraps one outgoing TransportMessageV3 as a TransportMessageToDevice: callers write its data
 * through a DataOutputStream_TM3, set its header code and notification flags, and may start a
 * bundle from it. The wrapped message is the only state, so every setter and writer changes that
 * message directly.
 */
package net.rim.wica.ag.services.message.v3;

import net.rim.wica.ag.services.message.DeviceAddress;
import net.rim.wica.ag.services.message.MessageToDeviceBundle;
import net.rim.wica.ag.services.message.TransportMessageToDevice;
import net.rim.wica.ag.services.transformer.compactor.DataOutputStream;
import net.rim.wica.transport.message.TransportMessageV3;

/**
 * Implementation of @link(TransportMessageToDevice) for WICA Transport Message.
 *
 */
public class MessageToDevice_TM3 extends TransportMessageToDevice
{
  private TransportMessageV3 _transportMsg;

  public MessageToDevice_TM3(TransportMessageV3 transportMsg)
  {
    _transportMsg = transportMsg;
  }

  public DataOutputStream getDataOutputStream()
  {
    // A new wrapper on each call over the message's data stream; writes through any of them go to
    // whatever stream getDataStream returns.
    return new DataOutputStream_TM3(_transportMsg.getDataStream());
  }

  public MessageToDeviceBundle createBundle(DeviceAddress address,
                                            int           securityMode)
  {
    // The new bundle takes this message as its first entry and uses its transport message as the
    // starting bundle.
    return new MessageToDeviceBundle_TM3(this, address, securityMode);
  }

  public int getOTASizeInBytes()
  {
    // Asked of the transport message on each call rather than cached here.
    return _transportMsg.size();
  }

  public void setMessageFlags(boolean background, boolean keepLast)
  {
    _transportMsg.getMessageHeader().setNotification(background, keepLast);
  }

  public void setMessageCode(int code)
  {
    _transportMsg.getMessageHeader().setMessageCode(code);
  }

  protected int getMessageCode()
  {
    return _transportMsg.getMessageHeader().getMessageCode();
  }
  
  public byte[] getPlainPayload()
  {
    return _transportMsg.serialize();
  }

  /**
   * Package-private so MessageToDeviceBundle_TM3 can reach the transport message for bundling.
   */
  TransportMessageV3 getTransportMessage()
  {
    return _transportMsg;
  }
}
