/*
 * The data part of a version 3 transport message. Every element begins with a compressed int of
 * the CompressedBuffer scheme: a byte, boolean or int is that int; a long is a compressed long; a
 * float or double is the compressed int or long of its bits; a String or blob is its length
 * (-1 for null) followed by its UTF-8 bytes or its bytes; an array is its count (-1 for null)
 * followed by its elements; a component start is 1 if present, 0 if null; a component array
 * start is its count. An unspecified element is the two bytes 0x80 0x00, which no compressed
 * value begins with, so a reader can tell it from any element.
 */
package net.rim.wica.transport.internal.message.data;

import java.io.UnsupportedEncodingException;

import net.rim.wica.transport.message.data.DataStreamV2;
import net.rim.wica.transport.util.CompressedBuffer;
import net.rim.wica.transport.util.DataException;

public class DataStreamV2_0 extends CompressedBuffer implements DataStreamV2
{
    private static final String UTF8 = "UTF-8";

    /**
     * Set by writeUnspecified on the writing side, and from the message header on the reading side.
     */
    private boolean _hasUnspecified;

    public DataStreamV2_0()
    {
        super(0);
    }

    public DataStreamV2_0(int capacity)
    {
        super(capacity);
    }

    /**
     * Reads the data in place from a range of the given bytes.
     *
     * @param buffer the array holding the data
     * @param start the index of the first data byte
     * @param length the number of data bytes
     * @param hasUnspecified whether the data holds unspecified elements
     * @throws DataException if the range lies outside the array
     */
    public DataStreamV2_0(byte[] buffer, int start, int length, boolean hasUnspecified) throws DataException
    {
        super(buffer, start, length);
        if (start < 0 || length < 0 || start + length > buffer.length)
        {
            throw new DataException("data range outside the buffer");
        }
        _hasUnspecified = hasUnspecified;
    }

    public boolean hasUnspecified()
    {
        return _hasUnspecified;
    }

    public boolean isNextUnspecified() throws DataException
    {
        if (!_hasUnspecified || available() < 2) return false;
        if (_buffer[_cursor] == (byte)0x80 && _buffer[_cursor + 1] == 0)
        {
            _cursor += 2;
            return true;
        }
        return false;
    }

    public void writeUnspecified()
    {
        put(0x80);
        put(0);
        _hasUnspecified = true;
    }

    public boolean eod()
    {
        return available() <= 0;
    }

    public void rewind()
    {
        _cursor = _start;
    }

    public void splice(byte[] buffer, int offset, int length) throws DataException
    {
        if (offset < 0 || length < 0 || offset + length > buffer.length)
        {
            throw new DataException("splice range outside the buffer");
        }
        copy(buffer, offset, length, true);
    }

    public byte readByte() throws DataException
    {
        return (byte)readInt();
    }

    public void writeByte(byte data)
    {
        writeInt(data);
    }

    public boolean readBoolean() throws DataException
    {
        return readInt() != 0;
    }

    public void writeBoolean(boolean data)
    {
        writeInt(data ? 1 : 0);
    }

    public float readFloat() throws DataException
    {
        return Float.intBitsToFloat(readInt());
    }

    public void writeFloat(float data)
    {
        writeInt(Float.floatToIntBits(data));
    }

    public double readDouble() throws DataException
    {
        return Double.longBitsToDouble(readLong());
    }

    public void writeDouble(double data)
    {
        writeLong(Double.doubleToLongBits(data));
    }

    public String readString() throws DataException
    {
        byte[] bytes = readBlob();
        if (bytes == null) return null;
        try
        {
            return new String(bytes, UTF8);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new DataException(e.getMessage());
        }
    }

    public void writeString(String data)
    {
        try
        {
            writeBlob(data == null ? null : data.getBytes(UTF8));
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public byte[] readBlob() throws DataException
    {
        int length = readInt();
        if (length < 0) return null;
        if (length > available()) throw new DataException("blob longer than the data");
        byte[] bytes = new byte[length];
        System.arraycopy(_buffer, _cursor, bytes, 0, length);
        _cursor += length;
        return bytes;
    }

    public void writeBlob(byte[] data)
    {
        if (data == null)
        {
            writeInt(-1);
            return;
        }
        writeInt(data.length);
        copy(data, 0, data.length, true);
    }

    /**
     * Reads an array count, -1 meaning null; a count larger than the remaining bytes is illegal,
     * since every element takes at least one byte.
     */
    private int readCount() throws DataException
    {
        int count = readInt();
        if (count > available()) throw new DataException("array longer than the data");
        return count;
    }

    public boolean[] readBooleanArray() throws DataException
    {
        int count = readCount();
        if (count < 0) return null;
        boolean[] result = new boolean[count];
        for (int i = 0; i < count; i++) result[i] = readBoolean();
        return result;
    }

    public void writeBooleanArray(boolean[] data)
    {
        writeInt(data == null ? -1 : data.length);
        for (int i = 0; data != null && i < data.length; i++) writeBoolean(data[i]);
    }

    public int[] readIntArray() throws DataException
    {
        int count = readCount();
        if (count < 0) return null;
        int[] result = new int[count];
        for (int i = 0; i < count; i++) result[i] = readInt();
        return result;
    }

    public void writeIntArray(int[] data)
    {
        writeInt(data == null ? -1 : data.length);
        for (int i = 0; data != null && i < data.length; i++) writeInt(data[i]);
    }

    public long[] readLongArray() throws DataException
    {
        int count = readCount();
        if (count < 0) return null;
        long[] result = new long[count];
        for (int i = 0; i < count; i++) result[i] = readLong();
        return result;
    }

    public void writeLongArray(long[] data)
    {
        writeInt(data == null ? -1 : data.length);
        for (int i = 0; data != null && i < data.length; i++) writeLong(data[i]);
    }

    public float[] readFloatArray() throws DataException
    {
        int count = readCount();
        if (count < 0) return null;
        float[] result = new float[count];
        for (int i = 0; i < count; i++) result[i] = readFloat();
        return result;
    }

    public void writeFloatArray(float[] data)
    {
        writeInt(data == null ? -1 : data.length);
        for (int i = 0; data != null && i < data.length; i++) writeFloat(data[i]);
    }

    public double[] readDoubleArray() throws DataException
    {
        int count = readCount();
        if (count < 0) return null;
        double[] result = new double[count];
        for (int i = 0; i < count; i++) result[i] = readDouble();
        return result;
    }

    public void writeDoubleArray(double[] data)
    {
        writeInt(data == null ? -1 : data.length);
        for (int i = 0; data != null && i < data.length; i++) writeDouble(data[i]);
    }

    public String[] readStringArray() throws DataException
    {
        int count = readCount();
        if (count < 0) return null;
        String[] result = new String[count];
        for (int i = 0; i < count; i++) result[i] = readString();
        return result;
    }

    public void writeStringArray(String[] data)
    {
        writeInt(data == null ? -1 : data.length);
        for (int i = 0; data != null && i < data.length; i++) writeString(data[i]);
    }

    public byte[][] readBlobArray() throws DataException
    {
        int count = readCount();
        if (count < 0) return null;
        byte[][] result = new byte[count][];
        for (int i = 0; i < count; i++) result[i] = readBlob();
        return result;
    }

    public void writeBlobArray(byte[][] data)
    {
        writeInt(data == null ? -1 : data.length);
        for (int i = 0; data != null && i < data.length; i++) writeBlob(data[i]);
    }

    public boolean startComponentRead() throws DataException
    {
        return readInt() != 0;
    }

    /**
     * @param isNull true for a null component, which startComponentRead then reports as absent
     */
    public void startComponentWrite(boolean isNull)
    {
        writeInt(isNull ? 0 : 1);
    }

    public int startComponentArrayRead() throws DataException
    {
        int count = readCount();
        if (count < 0) throw new DataException("negative component count");
        return count;
    }

    public void startComponentArrayWrite(int count)
    {
        writeInt(count);
    }
}
