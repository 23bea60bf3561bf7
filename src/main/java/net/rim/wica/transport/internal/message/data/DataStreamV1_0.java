/*
 * The data part of a version 1 or 2 transport message. Elements are laid out as in DataStreamV2_0.
 * A field that may take a default is preceded by a marker written by noteDefaultField: a boolean
 * element, true when the field takes its default and no value follows, false when its value
 * follows. The read methods that take a default read that marker first.
 */
package net.rim.wica.transport.internal.message.data;

import net.rim.wica.transport.message.data.DataStreamV1;
import net.rim.wica.transport.util.DataException;

public class DataStreamV1_0 extends DataStreamV2_0 implements DataStreamV1
{
    public DataStreamV1_0()
    {
        super();
    }

    /**
     * Reads the data in place from a range of the given bytes.
     *
     * @param buffer the array holding the data
     * @param start the index of the first data byte
     * @param length the number of data bytes
     * @throws DataException if the range lies outside the array
     */
    public DataStreamV1_0(byte[] buffer, int start, int length) throws DataException
    {
        super(buffer, start, length, false);
    }

    public void noteDefaultField(boolean isDefault)
    {
        writeBoolean(isDefault);
    }

    public byte readByte(byte pDefault) throws DataException
    {
        return readBoolean() ? pDefault : readByte();
    }

    public boolean readBoolean(boolean pDefault) throws DataException
    {
        return readBoolean() ? pDefault : readBoolean();
    }

    public int readInt(int pDefault) throws DataException
    {
        return readBoolean() ? pDefault : readInt();
    }

    public long readLong(long pDefault) throws DataException
    {
        return readBoolean() ? pDefault : readLong();
    }

    public float readFloat(float pDefault) throws DataException
    {
        return readBoolean() ? pDefault : readFloat();
    }

    public double readDouble(double pDefault) throws DataException
    {
        return readBoolean() ? pDefault : readDouble();
    }

    public String readString(String pDefault) throws DataException
    {
        return readBoolean() ? pDefault : readString();
    }

    public void splice(byte[] buffer)
    {
        copy(buffer, 0, buffer.length, true);
    }
}
