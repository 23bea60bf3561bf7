/*
 * A growable byte buffer with a cursor, used to read and write the transport message headers and
 * data. The data of the buffer lies in _buffer from _start for _length bytes; the cursor is an
 * index into _buffer, so cursor() can be handed to System.arraycopy together with getBuffer().
 * Reads take bytes at the cursor and never pass the end of the data; writes put bytes at the
 * cursor, grow the array as needed and extend the data when they pass its end.
 *
 * Compressed ints and longs use one plain scheme on both sides: the value is zig-zag mapped
 * (0, -1, 1, -2, ... become 0, 1, 2, 3, ...) and written seven bits a byte, least significant
 * group first, with the high bit of each byte set while more bytes follow. Values from -64 to 63
 * take one byte. An encoder never writes a byte 0x80 followed by 0x00 at the start of a value.
 */
package net.rim.wica.transport.util;

public class CompressedBuffer
{
    private static final int DEFAULT_CAPACITY = 32;

    protected byte[] _buffer;
    protected int _start;
    protected int _length;
    protected int _cursor;

    /**
     * Creates an empty buffer for writing.
     * @param capacity the initial size of the array
     */
    public CompressedBuffer(int capacity)
    {
        _buffer = new byte[capacity > 0 ? capacity : DEFAULT_CAPACITY];
    }

    /**
     * Creates a buffer over all of the given bytes, the cursor at the first one.
     * @param buffer the data, used in place
     */
    public CompressedBuffer(byte[] buffer)
    {
        this(buffer, 0, buffer.length);
    }

    /**
     * Creates a buffer over a range of the given bytes, the cursor at the first one.
     * @param buffer the array, used in place
     * @param start the index of the first data byte
     * @param length the number of data bytes
     */
    public CompressedBuffer(byte[] buffer, int start, int length)
    {
        _buffer = buffer;
        _start = start;
        _length = length;
        _cursor = start;
    }

    public byte[] getBuffer()
    {
        return _buffer;
    }

    /**
     * @return the index in getBuffer() of the first data byte
     */
    public int start()
    {
        return _start;
    }

    /**
     * @return the number of data bytes
     */
    public int getLength()
    {
        return _length;
    }

    /**
     * @return the index in getBuffer() of the next byte to read or write
     */
    public int cursor()
    {
        return _cursor;
    }

    /**
     * @return the number of data bytes from the cursor to the end of the data
     */
    public int available()
    {
        return _start + _length - _cursor;
    }

    /**
     * Moves the cursor forward over count bytes of data.
     */
    public void forward(int count)
    {
        _cursor = Math.min(_cursor + count, _start + _length);
    }

    /**
     * Makes the array exactly as long as the data, moving the data to the start of the array.
     */
    public void trimToSize()
    {
        if (_start == 0 && _buffer.length == _length) return;
        byte[] trimmed = new byte[_length];
        System.arraycopy(_buffer, _start, trimmed, 0, _length);
        _cursor -= _start;
        _start = 0;
        _buffer = trimmed;
    }

    /**
     * Writes length bytes of src from offset at the cursor.
     * @param moveCursor true to leave the cursor after the copied bytes, false to leave it in place
     */
    public void copy(byte[] src, int offset, int length, boolean moveCursor)
    {
        ensure(length);
        System.arraycopy(src, offset, _buffer, _cursor, length);
        int end = _cursor + length;
        if (end - _start > _length) _length = end - _start;
        if (moveCursor) _cursor = end;
    }

    /**
     * Writes length bytes of another buffer's array from offset at the cursor.
     */
    public void copy(CompressedBuffer src, int offset, int length, boolean moveCursor)
    {
        copy(src.getBuffer(), offset, length, moveCursor);
    }

    public byte readByte() throws DataException
    {
        return (byte)get();
    }

    public int readUnsignedByte() throws DataException
    {
        return get();
    }

    public void writeByte(byte b)
    {
        put(b);
    }

    /**
     * Reads a big-endian 4-byte int.
     */
    public int readUncompressedInt() throws DataException
    {
        return (get() << 24) | (get() << 16) | (get() << 8) | get();
    }

    public void writeUncompressedInt(int value)
    {
        put(value >>> 24);
        put(value >>> 16);
        put(value >>> 8);
        put(value);
    }

    public int readInt() throws DataException
    {
        long value = readLong();
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE)
        {
            throw new DataException("compressed int out of range");
        }
        return (int)value;
    }

    public void writeInt(int value)
    {
        writeLong(value);
    }

    public long readLong() throws DataException
    {
        long zigzag = 0;
        for (int shift = 0; shift < 70; shift += 7)
        {
            int b = get();
            zigzag |= (long)(b & 0x7f) << shift;
            if ((b & 0x80) == 0)
            {
                return (zigzag >>> 1) ^ -(zigzag & 1);
            }
        }
        throw new DataException("compressed value too long");
    }

    public void writeLong(long value)
    {
        long zigzag = (value << 1) ^ (value >> 63);
        while ((zigzag & ~0x7fL) != 0)
        {
            put((int)(zigzag & 0x7f) | 0x80);
            zigzag >>>= 7;
        }
        put((int)zigzag);
    }

    public static int getCompressedIntSize(int value)
    {
        return getCompressedLongSize(value);
    }

    public static int getCompressedLongSize(long value)
    {
        long zigzag = (value << 1) ^ (value >> 63);
        int size = 1;
        while ((zigzag & ~0x7fL) != 0)
        {
            zigzag >>>= 7;
            size++;
        }
        return size;
    }

    /**
     * Reads the unsigned byte at the cursor.
     */
    protected int get() throws DataException
    {
        if (_cursor >= _start + _length)
        {
            throw new DataException("end of data");
        }
        return _buffer[_cursor++] & 0xff;
    }

    /**
     * Writes the low eight bits of b at the cursor.
     */
    protected void put(int b)
    {
        ensure(1);
        _buffer[_cursor++] = (byte)b;
        if (_cursor - _start > _length) _length = _cursor - _start;
    }

    private void ensure(int count)
    {
        if (_cursor + count > _buffer.length)
        {
            byte[] grown = new byte[Math.max(_buffer.length * 2, _cursor + count)];
            System.arraycopy(_buffer, 0, grown, 0, _buffer.length);
            _buffer = grown;
        }
    }
}
