/*
 * Unpacks one incoming transport message into the one or more device messages it carries.
 */
package net.rim.wica.ag.services.message;

/**
 *  This class is meant to hide the format of incoming messages from devices. A single
 *  transport message from the device can contain multiple messages.
 */
public interface MessageFromDeviceBundle {
  TransportMessageFromDevice[] debundle() throws MessageException;
}
