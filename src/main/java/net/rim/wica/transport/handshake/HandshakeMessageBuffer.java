/*
 * A byte buffer for handshake messages: written from the start and read from the start. Longs are
 * 8 bytes big-endian; byte arrays and strings are a 2-byte big-endian length (0xFFFF for null)
 * followed by the bytes, strings in UTF-8. A read past the end throws HandshakeMessageException.
 */
package net.rim.wica.transport.handshake;

import java.io.UnsupportedEncodingException;

public class HandshakeMessageBuffer
{
    private static final int NULL_LENGTH = 0xFFFF;

    private byte[] _bytes;
    private int _position;
    /** The end of the data: the bytes written so far, or all of a buffer being read. */
    private int _limit;

    /**
     * Creates an empty buffer to write a message into.
     * @param capacity the expected size of the message
     */
    public HandshakeMessageBuffer(int capacity)
    {
        _bytes = new byte[Math.max(capacity, 1)];
    }

    /**
     * Creates a buffer to read a message from.
     * @param bytes the message
     */
    public HandshakeMessageBuffer(byte[] bytes)
    {
        _bytes = bytes;
        _limit = bytes.length;
    }

    /**
     * @return the number of bytes read or written so far
     */
    public int position()
    {
        return _position;
    }

    /**
     * @return the bytes written
     */
    public byte[] getBytes()
    {
        byte[] bytes = new byte[_limit];
        System.arraycopy(_bytes, 0, bytes, 0, _limit);
        return bytes;
    }

    public byte readByte() throws HandshakeMessageException
    {
        if (_position >= _limit) throw new HandshakeMessageException();
        return _bytes[_position++];
    }

    public void writeByte(byte b)
    {
        if (_position == _bytes.length)
        {
            byte[] grown = new byte[_bytes.length * 2];
            System.arraycopy(_bytes, 0, grown, 0, _position);
            _bytes = grown;
        }
        _bytes[_position++] = b;
        _limit = _position;
    }

    public long readLong() throws HandshakeMessageException
    {
        long value = 0;
        for (int i = 0; i < 8; i++) value = (value << 8) | (readByte() & 0xff);
        return value;
    }

    public void writeLong(long value)
    {
        for (int shift = 56; shift >= 0; shift -= 8) writeByte((byte)(value >>> shift));
    }

    public byte[] readBytes() throws HandshakeMessageException
    {
        int length = ((readByte() & 0xff) << 8) | (readByte() & 0xff);
        if (length == NULL_LENGTH) return null;
        if (_position + length > _limit) throw new HandshakeMessageException();
        byte[] bytes = new byte[length];
        System.arraycopy(_bytes, _position, bytes, 0, length);
        _position += length;
        return bytes;
    }

    public void writeBytes(byte[] bytes) throws HandshakeMessageException
    {
        int length = bytes == null ? NULL_LENGTH : bytes.length;
        if (length > NULL_LENGTH || (bytes != null && length == NULL_LENGTH)) throw new HandshakeMessageException();
        writeByte((byte)(length >>> 8));
        writeByte((byte)length);
        for (int i = 0; bytes != null && i < length; i++) writeByte(bytes[i]);
    }

    public String readString() throws HandshakeMessageException
    {
        byte[] bytes = readBytes();
        try
        {
            return bytes == null ? null : new String(bytes, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new HandshakeMessageException();
        }
    }

    public void writeString(String s) throws HandshakeMessageException
    {
        try
        {
            writeBytes(s == null ? null : s.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            throw new HandshakeMessageException();
        }
    }
}
