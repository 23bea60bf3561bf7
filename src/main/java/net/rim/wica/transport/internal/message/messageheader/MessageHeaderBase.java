/*
 * Holds the fields every message header version shares: data length, message code and three
 * delivery flags, which each subclass reads from and writes to a buffer in its own layout.
 * Subclasses supply only the header size, so the total message length comes out as header plus
 * data without knowing the wire format.
 */
package net.rim.wica.transport.internal.message.messageheader;

public abstract class MessageHeaderBase 
{
  protected int _dataLength;
  protected int _messageCode;
  protected boolean _notification;
  protected boolean _bgProcessingEnabled;
  protected boolean _keepLast;
 
  public MessageHeaderBase()
  {
    // Performs no operation.
  }

  /**
   * Copy constructor.
   * 
   * @param clone The object to duplicate.
   */
  public MessageHeaderBase(MessageHeaderBase clone)
  {
    // Only the code and flags are copied; the new header's data length stays at zero until
    // setDataLength is called.
    _messageCode = clone.getMessageCode();
    _notification = clone.isNotification();  
    _bgProcessingEnabled = clone.backgroundProcessingEnabled();
    _keepLast = clone.keepLast();
  }
 
  public abstract int getHeaderLength();
  
  /**
   * Returns the length of the data field. Note that this length does not 
   * include the length of the header. Use getMessageLength() if you want that information
   * 
   * @return The length of the data field.
   */
  public int getDataLength() 
  {
    return _dataLength;
  }

  public void setDataLength(int dataLength) 
  {
    _dataLength = dataLength;
  }

  public int getMessageCode() 
  {
    return _messageCode;
  }

  public void setMessageCode(int messageCode) 
  {
    _messageCode = messageCode;
  }

  public boolean isNotification() 
  {
    return _notification;
  }  
  
  public boolean backgroundProcessingEnabled()
  {
    return _bgProcessingEnabled;
  }

  public boolean keepLast()
  {
    return _keepLast;
  }

  public void setNotification(boolean backgroundProcessingEnabled, boolean keepLast)
  {
    // This only turns the notification flag on; it is cleared only by the default value or by a
    // subclass's deserialize.
    _notification = true;
    _bgProcessingEnabled = backgroundProcessingEnabled;
    _keepLast = keepLast;
  }

  public int getMessageLength()
  {
    // For a header of 8 bytes and 12 bytes of data this returns 20.
    return getHeaderLength() + _dataLength;
  }
}
