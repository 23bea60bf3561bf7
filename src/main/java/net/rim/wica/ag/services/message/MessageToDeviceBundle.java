/*
 * Collects outgoing messages for one device address and produces the transport bytes for a given
 * connection ID and message ID, with a flag that signals more data is pending.
 */
package net.rim.wica.ag.services.message;

import java.util.List;

/**
 *  This class is meant to hide the format of outgoing messages to a device. Multiple AG
 *  internal messages can be sent to a device at once in the form of a single Wica
 *  Transport message.
 */
public interface MessageToDeviceBundle {
  DeviceAddress getDeviceAddress();
  
  void bundle( List messages ) throws DeviceMessageException;
  
  List getBundle();
  
  int getBundleSize();
  
  void setFlowControlHaveMore( boolean haveMore );
  
  byte[] getTransportBytes( long connectionID, long messageID ) throws DeviceMessageException;
}
