/*
 * Wraps an outgoing transport message as an internal message, keeping the transport body's message
 * code and flags in step with the operation mapping. Messages can be grouped into one transport
 * bundle when their device address and response security mode match. Serialization matches
 * MessageFromDevice: plain payload plus addressing, with the mapping looked up again on
 * deserialize.
 */
package net.rim.wica.ag.services.message;

import net.rim.mustang.messaging.util.SerializationException;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.stream.BinaryInputStream;
import net.rim.wica.ag.base.stream.BinaryOutputStream;
import net.rim.wica.ag.base.stream.BinaryStreamException;
import net.rim.wica.ag.services.application.ApplicationService;
import net.rim.wica.ag.services.application.ApplicationServiceFactory;
import net.rim.wica.ag.services.application.MappingLoadException;
import net.rim.wica.ag.services.application.OperationMapping;
import net.rim.wica.ag.services.transformer.compactor.DataOutputStream;

/**
 *  This class is an AG-internal equivalent of the transport messages that are sent to the device.
 *  All the characteristics of transport messages are hidden within this object so it appears like
 *  other AG-internal messages.
 */
public class MessageToDevice extends DeviceMessage implements net.rim.mustang.messaging.Message {
  private TransportMessageToDevice _mtd;
  
  public MessageToDevice() {
  }
  
  public byte[] getPlainPayload() {
    return _mtd.getPlainPayload();
  }
  
  public MessageToDevice( TransportMessageToDevice mtd ) {
    _mtd = mtd;
  }

  public TransportMessageToDevice getTransportMessageToDevice() {
    return _mtd;
  }
  
  public MessageToDeviceBundle createBundle() {
    // The bundle carries this message's address and response security mode; canBundle ensures the
    // other members share both.
    return _mtd.createBundle(getDeviceAddress(), getMapping().getResponseSecurityMode());
  }
  
  public int getOTASizeInBytes() {
    return _mtd.getOTASizeInBytes();
  }

  // Pushes the message code into the underlying transport message.
  public void setMessageCode(int code) {
    _mtd.setMessageCode(code);
  }

  public DataOutputStream getDataOutputStream() {
    return _mtd.getDataOutputStream();
  }
  
  protected int getSecurityMode() {
    return getMapping().getResponseSecurityMode();
  }
  
  /**
   * Both messages need a mapping and an address, otherwise this call fails.
   */
  public boolean canBundle( MessageToDevice msg ) {
    return getDeviceAddress().equals(msg.getDeviceAddress()) &&
           getMapping().getResponseSecurityMode() == msg.getMapping().getResponseSecurityMode();
  }
  
  /**
   * Overrides the base setter so that each mapping change also rewrites the transport body's
   * message code and background/keep-last flags; the transport message must already be set.
   */
  public void setMapping(OperationMapping opMap) {
    super.setMapping(opMap);

    _mtd.setMessageCode(opMap.getResponseMessageCode());
    _mtd.setMessageFlags(opMap.isBackground(), opMap.isKeepLast());
  }
  
  public void loadMapping() throws DeviceMessageException {
    ApplicationService applicationService = ApplicationServiceFactory
        .createApplicationService();

    // The lookup key is the response code already in the transport body; setMapping then writes
    // the found mapping's response code and flags back into it.
    int opCode = _mtd.getMessageCode();
    long wicletID = getDeviceAddress().getWiclet();

    try {
      setMapping(applicationService.getOperationMappingByResponseMsgId(wicletID,
          opCode));
    } catch (MappingLoadException e) {
      throw new DeviceMessageException(ErrorCode.MAPPING_LOAD_ERROR, e);
    }
  }

  public byte[] serialize() throws SerializationException {
    BinaryOutputStream bos = new BinaryOutputStream();    
    try {
      bos.writeLong(getMessageID());
      bos.writeInt(getType());
      bos.writeBytes(_mtd.getPlainPayload());
      bos.writeLong(getTimeToLive());
      bos.writeLong(getDeviceAddress().getDevice());
      bos.writeLong(getDeviceAddress().getWiclet());
      bos.writeString(getKeepLastCriteria());
    }
    catch (BinaryStreamException e) {
      throw new SerializationException(e);
    }
    return bos.toByteArray();
  }

  public void deserialize(byte[] bytes) throws SerializationException {
    try {
      BinaryInputStream bis = new BinaryInputStream(bytes);
      
      setMessageID(bis.readLong());
      setType(bis.readInt());
      
      // The rebuilt transport body starts without mapping flags; loadMapping below sets them again
      // through setMapping.
      _mtd = MessageFactory.createTransportMessageToDevice(bis.readBytes());
      
      setTimeToLive(bis.readLong());
      long deviceID = bis.readLong();
      long wicletID = bis.readLong();
      setDeviceAddress(new DeviceAddress(deviceID, wicletID));
      setKeepLastCriteria(bis.readString());

      loadMapping();
    }
    catch (BinaryStreamException e) {
      throw new SerializationException(e);
    }
    catch (MessageException e) {
      throw new SerializationException(e);
    }
  }
}
