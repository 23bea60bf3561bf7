/*
 * Reads and writes the common header that starts every transport message, in the same order in
 * both directions: a version byte, a flags byte whose low bit is the more flag, a message count
 * byte, then _senderId and _wicletId as compressed longs.
 */
package net.rim.wica.transport.internal.message.commonheader;

import net.rim.wica.transport.message.TransportMessageException;
import net.rim.wica.transport.message.commonheader.CommonHeaderV1;
import net.rim.wica.transport.util.CompressedBuffer;
import net.rim.wica.transport.util.DataException;

public class CommonHeaderV1_1 extends CommonHeaderV1_Base
        implements CommonHeaderV1
{
    public CommonHeaderV1_1()
    {
        super();
    }

    public CommonHeaderV1_1(CommonHeaderV1_1 clone)
    {
        super(clone);
    }

    public int deserialize(CompressedBuffer buffer) throws TransportMessageException
    {
        int offset = buffer.cursor();

        try
        {
            _version = buffer.readUnsignedByte();
            byte next = buffer.readByte();
            _more = (next & 1) != 0;
            // The count is read as unsigned, from 0 to 255, and zero is rejected below, so a
            // parsed header always counts at least one message.
            _messageCount = buffer.readByte()&0xFF;
            _senderId = buffer.readLong();
            _wicletId = buffer.readLong();
        }

        catch (DataException e)
        {
            throw new TransportMessageException(0);
        }

        if (_version < 0) throw new TransportMessageException(0);
        if (_messageCount < 1) throw new TransportMessageException(0);
        
        // Returns the number of bytes consumed, measured by how far the cursor moved.
        return buffer.cursor() - offset;
    }


    public void serialize(CompressedBuffer buffer)
    {
        buffer.writeByte((byte)_version);
        buffer.writeByte((byte)(_more?1:0));
        // Only the low 8 bits are written, so a count above 255 wraps instead of reading back as
        // the same value.
        buffer.writeByte((byte)_messageCount);
        buffer.writeLong(_senderId);
        buffer.writeLong(_wicletId);
    }


    public int getHeaderLength()
    {
        // Three fixed bytes for version, flags and count, plus the compressed size of each of the
        // two ids.
        return 3+ CompressedBuffer.getCompressedLongSize(_senderId)+CompressedBuffer.getCompressedLongSize(_wicletId);
    }

}
