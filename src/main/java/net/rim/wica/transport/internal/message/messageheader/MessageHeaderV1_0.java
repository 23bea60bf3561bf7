/*
 * Reads and writes a fixed 8-byte header: a total message length, one flag byte and a 3-byte
 * big-endian message code. Deserialize turns the total length into a data length by subtracting
 * the header size, and serialize adds it back through getMessageLength, so a header round-trips
 * unchanged.
 */
package net.rim.wica.transport.internal.message.messageheader;

import net.rim.wica.transport.message.TransportMessageException;
import net.rim.wica.transport.message.messageheader.MessageHeaderV1;
import net.rim.wica.transport.util.CompressedBuffer;
import net.rim.wica.transport.util.DataException;

public class MessageHeaderV1_0 extends MessageHeaderBase implements MessageHeaderV1
{
 
  public MessageHeaderV1_0()
  {
    super();
  }

  /**
   * Copy constructor.
   *
   * @param clone The object to copy.
   */
  public MessageHeaderV1_0(MessageHeaderV1_0 clone)
  {
    super(clone);
  }

  public int getHeaderLength()
  {
    // The fixed size matches the layout read below: a 4-byte length, one flag byte and three
    // message-code bytes.
    return 8;
  }

  public int deserialize(CompressedBuffer buffer) throws TransportMessageException
  {
    try
    {
      // The length of the data field is the total length encoded in the header
      // minus the length of the header.
      _dataLength = buffer.readUncompressedInt();
      // A total of 20 gives 12 bytes of data; a total below 8 goes negative and is rejected just
      // below.
      _dataLength -= getHeaderLength();
      if ( _dataLength < 0 )
      {
        throw new TransportMessageException(0);
      }

      // Bit 2 is the notification flag, bit 1 background processing and bit 0 keep-last; higher
      // bits are ignored.
      byte notificationFlag = buffer.readByte();
      _notification = ((notificationFlag & 0x04) != 0);
      _bgProcessingEnabled = ((notificationFlag & 0x02) != 0);
      _keepLast = ((notificationFlag & 0x01) != 0);

      int messageCode = 0;
      
      // Read the message code field.
      for (int ii = 0; ii < 3; ii++)
      {
        int code = 0;  
        code |= buffer.readUnsignedByte(); 
        code = code << 8*(2 - ii);
        messageCode |= code;  
      }
      _messageCode = messageCode;
    }
    catch (DataException e)
    {
      throw new TransportMessageException(0);
    }
    // The header size here never varies, so the count of bytes consumed is always 8.
    return 8;
  }

  public void serialize(CompressedBuffer buffer)
  {
    // The total length of the message is the length of the header plus that of the data field.
    buffer.writeUncompressedInt( getMessageLength() );
    
    byte notificationFlag = 0;
    if (_notification)
    {
      notificationFlag |= 0x04;
    }
    if (_bgProcessingEnabled)
    {
      notificationFlag |= 0x02;
    }
    if (_keepLast)
    {
      notificationFlag |= 0x01;
    }
    buffer.writeByte( notificationFlag );
    // Only the low 24 bits of the message code are written, so a larger code is truncated on the
    // wire.
    buffer.writeByte( (byte) (_messageCode >>> 16) );
    buffer.writeByte( (byte) (_messageCode >>> 8) );
    buffer.writeByte( (byte) _messageCode );
  }
}
