/*
 * Extends the metadata record with the message contents: the internal message's text form and a
 * compact byte form, the latter also readable as Base64 text for display. MonitorServiceImpl fills
 * the text form when it records a message, and getMessage returns this type after adding PIN and
 * URI.
 */
package net.rim.wica.ag.services.monitor;

import net.rim.wica.ag.base.util.Base64;

/**
 * MonitoredMessage includes more detailed, private information associated
 * with a message monitored by the Application Gateway. Encapsulates
 * information about the deviceID and wicletID that requested the message,
 * the time when the Application Gateway observed the message, and the exact
 * representation of the message.
 */
public class MonitoredMessage extends MonitoredMessageInfo
{
  /**
   * Holds the internal message's toString text, or null when the message was recorded without an
   * internal message.
   */
  private String _internalMessage;
  /**
   * The setter stores the given array reference and the getter returns that same reference.
   */
  private byte[] _compactMessage;

  /**
   * Identifying fields go to the base class; both content fields start null.
   */
  public MonitoredMessage(long messageID, long deviceID, long wicletID, int messageType, int direction)
  {
    super(messageID, deviceID, wicletID, messageType, direction);
  }

  /**
   * Returns the compact representation of the monitored message.
   * @return The compact representation of the monitored message.
   */
  public byte[] getCompactMessage()
  {
    return _compactMessage;
  }

  /**
   * Returns the compact representation of the monitored message.
   * @return The compact representation of the monitored message as a Base64 string.
   */
  public String getCompactMessageAsString()
  {
    // Encodes the stored bytes as they currently are, so the result follows whatever
    // setCompactMessage last stored.
    return Base64.encode(_compactMessage);
  }

  /**
   * Sets the compact representation of the monitored message.
   * @param compactMessage The compact representation of the monitored message.
   */
  public void setCompactMessage(byte[] compactMessage)
  {
    _compactMessage = compactMessage;
  }

  /**
   * A human-readable representation of the object.
   * @return The human-readable representation of the object as a string.
   */
  public String getInternalMessage()
  {
    return _internalMessage;
  }

  /**
   * Sets the human-readable representation of the object.
   * @param intMessage The human-readable representation of the object.
   */
  public void setInternalMessage(String intMessage)
  {
    _internalMessage = intMessage;
  }
}
