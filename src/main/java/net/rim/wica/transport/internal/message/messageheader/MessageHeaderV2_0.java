/*
 * Reads and writes a header of a compressed data length, a compressed message code and one flag
 * byte carrying four flags. Because both integers have variable size, getHeaderLength recomputes
 * the size from the current field values, and deserialize measures the buffer cursor to return the
 * exact number of bytes it consumed. Serialize writes fields in the order deserialize expects:
 * length, code, then flags.
 */
package net.rim.wica.transport.internal.message.messageheader;

import net.rim.wica.transport.message.TransportMessageException;
import net.rim.wica.transport.message.messageheader.MessageHeaderV2;
import net.rim.wica.transport.util.CompressedBuffer;
import net.rim.wica.transport.util.DataException;

/**
 * The format for the 2.0 version message header is:
 * 
 *        Data Length          compressed int
 *        Message Code         compressed int
 *        Flags                1 byte
 *
 *        The less significant bits of the Flags field:
 *       
 *         Bit 0. Keep            - Will be true when the "keep last" option has been set.
 *         Bit 1. BG Processing   - Will be true when the background processing has been enabled.
 *         Bit 2. Notification    - Will be true when the message is not a request/response message.
 *         Bit 3. Unspecified Fields  - The header contains unspecified fields.
 */
public class MessageHeaderV2_0 extends MessageHeaderBase implements MessageHeaderV2 
{
  /**
   * Set from flag bit 3 on read and written back to that bit; nothing else in this class acts on
   * it.
   */
  private boolean _hasUnspecifiedFields;
  
  public MessageHeaderV2_0()
  {
    super();
  }
  
  /**
   * Copy constructor.
   * 
   * @param clone The object to copy.
   */
  public MessageHeaderV2_0(MessageHeaderV2_0 clone)
  {
    // Length, code and all four flags are taken from the source.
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
    // Adds the single flag byte written after the two compressed integers.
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
    // Saved so the byte count of this variable-length header can be computed after reading.
    int startCursor = buffer.cursor();
    
    try
    {
      _dataLength = buffer.readInt();
      // A negative decoded length is rejected; buffer read failures are converted to the same
      // TransportMessageException below.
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
    // The difference in cursor positions gives the real header size, which varies with the encoded
    // length and code values.
    return (endCursor - startCursor);
  }

  public void serialize(CompressedBuffer buffer)
  {
    buffer.writeInt(_dataLength);
    
    buffer.writeInt(_messageCode);
    
    byte flags = 0;
    
    // Each flag goes into its own bit, so setting one never disturbs another.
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
