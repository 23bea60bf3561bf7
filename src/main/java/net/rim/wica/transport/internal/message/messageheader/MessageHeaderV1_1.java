/*
 * Reads and writes a header made of a 4-byte data length, one flag byte and a compressed message
 * code. Because the code's encoded size depends on its value, the header length is computed from
 * the current code, and deserialize reports the bytes it actually consumed.
 */
package net.rim.wica.transport.internal.message.messageheader;

import net.rim.wica.transport.message.TransportMessageException;
import net.rim.wica.transport.message.messageheader.MessageHeaderV1;
import net.rim.wica.transport.util.CompressedBuffer;
import net.rim.wica.transport.util.DataException;

public class MessageHeaderV1_1 extends MessageHeaderBase implements MessageHeaderV1 
{
  public MessageHeaderV1_1()
  {
    super();
  }

  /**
   * Copy constructor.
   *
   * @param clone The object to copy.
   */

  public MessageHeaderV1_1(MessageHeaderV1_1 clone)
  {
    super(clone);
  }
  
  public int getHeaderLength()
  {
    // Note that the message code can be stored in a compressed format.
    return CompressedBuffer.getCompressedIntSize( _messageCode ) + 5;
  }

  public int deserialize(CompressedBuffer buffer) throws TransportMessageException
  {
    // The cursor position is saved so the number of bytes read, including the variable-length
    // code, can be returned at the end.
    int startCursor = buffer.cursor();
    
    try
    {
      // The length field here already excludes the header, so unlike a total-length format nothing
      // is subtracted.
      _dataLength = buffer.readUncompressedInt();
      if ( _dataLength < 0 )
      {
        throw new TransportMessageException(0);
      }

      byte notificationFlag = buffer.readByte();
      _notification = ((notificationFlag & 0x04) != 0);
      _bgProcessingEnabled = ((notificationFlag & 0x02) != 0);
      _keepLast = ((notificationFlag & 0x01) != 0);

      _messageCode = buffer.readInt();
    }
    catch (DataException e)
    {
      throw new TransportMessageException(0);
    }

    int endCursor = buffer.cursor();
    return (endCursor - startCursor);
  }

  public void serialize(CompressedBuffer buffer)
  {
    // In this version, the data length will not include the total header length.
    buffer.writeUncompressedInt(_dataLength);
    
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

    // This compressed write pairs with readInt in deserialize, and its size is what
    // getHeaderLength counts.
    buffer.writeInt( _messageCode );
  }
}
