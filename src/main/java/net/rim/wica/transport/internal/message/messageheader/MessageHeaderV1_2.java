/*
 * Reads and writes a header of a compressed data length, a compressed message code and one flag
 * byte. Both integers are variable-length, so getHeaderLength recomputes the size from the current
 * values, and deserialize returns the bytes actually consumed by measuring the buffer cursor.
 * Serialize must write the fields in the same order deserialize reads them: length, code, flags.
 */
package net.rim.wica.transport.internal.message.messageheader;

import net.rim.wica.transport.message.TransportMessageException;
import net.rim.wica.transport.message.messageheader.MessageHeaderV1;
import net.rim.wica.transport.util.CompressedBuffer;
import net.rim.wica.transport.util.DataException;

/**
 * The 1.2 version of the message header. 
 * 
 *        Data Length                 compressed int
 *        Message Code                compressed int
 *        Flags                          1 byte
 *
 *        The less significant bits of the Flags field:
 *       
 *         Bit 0. Keep            - Will be true when the "keep last" option has been set.
 *         Bit 1. BG Processing   - Will be true when the background processing has been enabled.
 *         Bit 2. Notification    - Will be true when the message is not a request/response message.
 *         Bit 3. Unspecified Fields  - The header contains unspecified fields.
 */

public class MessageHeaderV1_2 extends MessageHeaderBase implements MessageHeaderV1 
{
  /**
   * Carries flag bit 3 through deserialize and serialize; it is not interpreted anywhere else in
   * this class.
   */
  private boolean _hasUnspecifiedFields;
  
  public MessageHeaderV1_2()
  {
    super();
  }
  
  /**
   * Copy constructor.
   * 
   * @param clone The object to copy.
   */
  public MessageHeaderV1_2(MessageHeaderV1_2 clone)
  {
    // Copies length, code and all four flags.
    _dataLength = clone.getDataLength();
    _messageCode = clone.getMessageCode();
    _hasUnspecifiedFields = clone.hasUnspecifiedFields();
    _notification = clone._notification;
    _bgProcessingEnabled = clone._bgProcessingEnabled;
    _keepLast = clone._keepLast;
  }
  
  public int getHeaderLength()
  {
    // Note that the data length can be stored in a compressed format.
    int length = CompressedBuffer.getCompressedIntSize(_dataLength);
    length += CompressedBuffer.getCompressedIntSize(_messageCode);
    // The extra byte is the flag byte that always follows the two compressed integers.
    length++;
   
    return length;
  }
  
  public void hasUnspecifiedFields(boolean on)
  {
    _hasUnspecifiedFields = on;
  }
  
  public boolean hasUnspecifiedFields()
  {
    return _hasUnspecifiedFields;
  }
  
  public int deserialize(CompressedBuffer buffer) throws TransportMessageException
  {
    // Starting position, kept so the variable number of bytes read can be returned.
    int startCursor = buffer.cursor();
    
    try
    {
      _dataLength = buffer.readInt();
      // Rejects a decoded negative length with a TransportMessageException; a DataException from
      // the buffer is turned into that same exception below.
      if (_dataLength < 0)
      {
        throw new TransportMessageException(0);
      }
      
      _messageCode = buffer.readInt();
      
      byte flags = buffer.readByte();
      
      _hasUnspecifiedFields = ((flags & 0x08) != 0);
      _notification = ((flags & 0x04) != 0);
      _bgProcessingEnabled = ((flags & 0x02) != 0);
      _keepLast = ((flags & 0x01) != 0);
    }
    catch (DataException e)
    {
      throw new TransportMessageException(0);
    }
    
    int endCursor = buffer.cursor();
    // The returned count lets a caller skip past the header to the data, whose length is
    // _dataLength.
    return (endCursor - startCursor);
  }

  public void serialize(CompressedBuffer buffer)
  {
    buffer.writeInt(_dataLength);
    
    buffer.writeInt(_messageCode);
    
    byte flags = 0;
    
    // Each flag is ORed into its own bit, so any combination of the four can be encoded in the one
    // byte.
    if (_hasUnspecifiedFields)
    {
      flags |= 0x08;
    }
    
    if (_notification)
    {
      flags |= 0x04;
    }
    
    if (_bgProcessingEnabled)
    {
      flags |= 0x02;
    }
    
    if (_keepLast)
    {
      flags |= 0x01;
    }
    
    buffer.writeByte(flags);
  }
}
