/*
 * Wraps one message received from a device as an internal message, adding gateway ID, type,
 * address and operation mapping to the decoded transport message. The mapping is looked up from
 * the transport operation code and the internal wiclet ID. Serialization stores only the plain
 * payload and the addressing; deserialize rebuilds the transport message and then looks the
 * mapping up again, because the mapping is not stored.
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
import net.rim.wica.ag.services.transformer.compactor.DataInputStream;

/**
 *  This class is an AG-internal equivalent of the transport messages that are received
 *  from the device. All the characteristics of transport messages are hidden within this
 *  object so it appears like other AG-internal messages.
 */
public class MessageFromDevice extends DeviceMessage implements net.rim.mustang.messaging.Message {
  private TransportMessageFromDevice _mfd;
  
  /**
   * Leaves the transport message null; deserialize fills it in.
   */
  public MessageFromDevice() {
  }
  
  public MessageFromDevice( TransportMessageFromDevice mfd ) {
    _mfd = mfd;
  }
  
  public DataInputStream getDataInputStream() {
    return _mfd.getDataInputStream();
  }
  
  public byte[] getPlainPayload() {
    return _mfd.getPlainPayload();
  }
  
  /**
   * Incoming messages use the mapping's request security mode; MessageToDevice uses the response
   * mode.
   */
  protected int getSecurityMode() {
    return getMapping().getRequestSecurityMode();
  }
  
  /**
   * The address has to hold the internal wiclet ID before this runs, since the lookup uses that ID
   * together with the request operation code.
   */
  public void loadMapping() throws DeviceMessageException {
    ApplicationService applicationService = ApplicationServiceFactory
        .createApplicationService();

    int opCode = _mfd.getOperationCode();
    long wicletID = getDeviceAddress().getWiclet();

    try {
      setMapping(applicationService.getOperationMappingByRequestMsgId(wicletID,
          opCode));
    } catch (MappingLoadException e) {
      throw new DeviceMessageException(ErrorCode.MAPPING_LOAD_ERROR, e);
    }
  }  
  
  /**
   * Layout: message ID (long), type (int), plain payload bytes, time to live (long), device ID
   * (long), wiclet ID (long), keep-last criteria (string); deserialize reads the fields back in
   * the same order.
   */
  public byte[] serialize() throws SerializationException {
    BinaryOutputStream bos = new BinaryOutputStream();    
    try {
      bos.writeLong(getMessageID());
      bos.writeInt(getType());

      bos.writeBytes(_mfd.getPlainPayload());
      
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
      
      // The payload has to hold exactly one transport message, otherwise MessageException is
      // thrown and rewrapped below.
      _mfd = MessageFactory.createTransportMessageFromDevice(bis.readBytes());
      
      setTimeToLive(bis.readLong());
      long deviceID = bis.readLong();
      long wicletID = bis.readLong();
      setDeviceAddress(new DeviceAddress(deviceID, wicletID));
      setKeepLastCriteria(bis.readString());

      // Runs last, once the address is restored, because the mapping is not in the stored bytes.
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
