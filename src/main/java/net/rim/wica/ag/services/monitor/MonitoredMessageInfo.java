/*
 * Holds one monitored message's metadata: IDs, type and direction fixed by the constructor, plus
 * fields filled later. MonitorServiceImpl sets the timestamp, source, delivery mode, message code
 * and security mode when recording, and sets device PIN and wiclet URI after reading records back
 * from the depot. Direction and type can be turned into display strings.
 */
package net.rim.wica.ag.services.monitor;

import java.sql.Timestamp;

import net.rim.wica.ag.services.message.InternalMessage;

/**
 * MonitoredMessageInfo includes public information associated with a message
 * monitored by the Application Gateway.
 * Encapsulates information about the deviceID and wicletID that requested
 * the message, the type of message, the direction of the message, and the
 * time when the Application Gateway observed the message.
 */
public class MonitoredMessageInfo
{
  /**
   * The direction values also index _directionNames, so they must stay 0 and 1 in this order.
   */
  public static final int MSG_REQUEST = 0;
  public static final int MSG_RESPONSE = 1;
  public static final String SOURCE_DEVICE = "Device";
  public static final String SOURCE_UNKNOWN = "Unknown";

  /**
   * Indexed by direction: MSG_REQUEST gives "Request", MSG_RESPONSE gives "Response".
   */
  private static final String[] _directionNames =
    {"Request", "Response"};

  private long _deviceID;
  private long _wicletID;
  private long _messageID;
  private int _messageType;
  private int _direction;
  /**
   * Filled at query time from the wiclet ID by MonitorServiceImpl.fillMsgInfo, not when the
   * message is recorded.
   */
  private String _wicletURI; // Sort of poor form not to normalize here.
  /**
   * Filled at query time from the device ID, alongside the wiclet URI.
   */
  private String _devicePIN; // Sort of poor form not to normalize here.
  private Timestamp _timeStamp;
  private String _source;
  /**
   * Taken from the operation mapping's request or response code to match the direction; stays 0
   * when no mapping was applied.
   */
  private int _msgCode;
  private int _deliveryMode;
  private int _securityVer;
  private int _securityMode;


  public int getMsgCode()
  {
    return _msgCode;
  }

  public void setMsgCode(int msgCode)
  {
    this._msgCode = msgCode;
  }

  public int getDeliveryMode()
  {
    return _deliveryMode;
  }

  public void setDeliveryMode(int deliveryMode)
  {
    this._deliveryMode = deliveryMode;
  }

  public int getSecurityVer()
  {
    return _securityVer;
  }

  public void setSecurityVer(int securityVer)
  {
    this._securityVer = securityVer;
  }

  /**
   * IDs, type and direction have no setters, so they are fixed once constructed.
   */
  public MonitoredMessageInfo(long messageID, long deviceID, long wicletID, int messageType, int direction)
  {
    _deviceID = deviceID;
    _wicletID = wicletID;
    _messageID = messageID;
    _messageType = messageType;
    _direction = direction;
  }

  /**
   * Returns the ID of the device involved in the message.
   * @return The deviceID.
   */
  public long getDeviceID()
  {
    return _deviceID;
  }

  /**
   * Returns the ID of the wiclet involved in the message.
   * @return The wicletID.
   */
  public long getWicletID()
  {
    return _wicletID;
  }

  /**
   * Returns the ID of the message.
   * @return The messageID.
   */
  public long getMessageID()
  {
    return _messageID;
  }

  /**
   * Returns the type of the message.
   * @return The type of the message.
   */
  public int getMessageType()
  {
    return _messageType;
  }

  /**
   * Returns the type of the message as a human-readable string.
   * @return The type of the message as a string.
   */
  public String getMessageTypeAsString()
  {
    // Conversion is delegated to InternalMessage.getTypeAsString with the stored type code.
    return InternalMessage.getTypeAsString(_messageType);
  }

  /**
   * Returns the time the Application Gateway observed the message.
   * @return The time the Application Gateway observed the message.
   */
  public Timestamp getTimeStamp()
  {
    return _timeStamp;
  }

  /**
   * Sets the time the Application Gateway observed the message.
   * @param timestamp The time the Application Gateway observed the message.
   */
  public void setTimeStamp(Timestamp timestamp)
  {
    this._timeStamp = timestamp;
  }

  /**
   * Returns the direction of the message (one of MSG_REQUEST or
   * MSG_RESPONSE).
   * @return MSG_REQUEST or MSG_RESPONSE.
   */
  public int getDirection()
  {
    return _direction;
  }

  /**
   * Gets the direction of the message as a string.
   * @return The direction of the message (either "Request" or "Response").
   */
  public String getDirectionAsString()
  {
    // The range check keeps the array index valid; for example direction 2 or -1 yields "UNKNOWN
    // DIRECTION".
    if (_direction >= 0 && _direction < _directionNames.length)
      return _directionNames[_direction];

    return "UNKNOWN DIRECTION";
  }

  /**
   * Gets the source of the message.
   * @return The source of the message.
   */
  public String getSource()
  {
    return _source;
  }

  /**
   * Sets the source of the message.
   * @param source The source of the message.
   */
  public void setSource(String source)
  {
    this._source = source;
  }

  /**
   * Sets the wicletURI of the wiclet involved in the message.
   * @param wicletURI The wicletURI of the wiclet involved in the message.
   */
  public void setWicletURI(String wicletURI)
  {
    this._wicletURI = wicletURI;
  }

  /**
   * Gets the wicletURI of the wiclet involved in the message.
   * @return The wicletURI of the wiclet involved in the message.
   */
  public String getWicletURI()
  {
    return _wicletURI;
  }

  /**
   * Sets the devicePIN of the device involved in the message.
   * @param devicePIN The devicePIN of the device involved in the message.
   */
  public void setDevicePIN(String devicePIN)
  {
    this._devicePIN = devicePIN;
  }

  /**
   * Gets the devicePIN of the device involved in the message.
   * @return The devicePIN of the device involved in the message.
   */
  public String getDevicePIN()
  {
    return _devicePIN;
  }

  public int getSecurityMode()
  {
    return _securityMode;
  }

  public void setSecurityMode(int securityMode)
  {
    this._securityMode = securityMode;
  }

}
