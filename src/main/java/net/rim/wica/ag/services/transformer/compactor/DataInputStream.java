/*
 * Read side of the compact format. Callers check isNextUnspecified before each field and then call
 * the typed read, or the component and component-array start calls, in exactly the order the
 * values were written. Decompactor relies on this ordering, because it consumes the stream by
 * walking the request TypeMappings.
 */
package net.rim.wica.ag.services.transformer.compactor;

import net.rim.wica.transport.util.DataException;

/**
 *  Purpose:
 *  Data input stream containing compacted data using FieldType() data representation
 */
public interface DataInputStream
{
    /**
     * Decompactor calls this before every component, component array, primitive array and simple
     * element. When it reports true, the read is skipped.
     */
    boolean isNextUnspecified() throws DataException;
    int available();
    boolean eod();
    void rewind();

    public byte                    readByte() throws DataStreamException;
    public boolean                 readBoolean() throws DataStreamException;
    public int                     readInt() throws DataStreamException;
    public long                    readLong() throws DataStreamException;
    public float                   readFloat() throws DataStreamException;
    public double                  readDouble() throws DataStreamException;
    public String                  readString() throws DataStreamException;
    public byte                    readByte(byte  default_) throws DataStreamException;
    public boolean                 readBoolean(boolean  default_) throws DataStreamException;
    public int                     readInt(int default_) throws DataStreamException;
    public long                    readLong(long default_) throws DataStreamException;
    public float                   readFloat(float default_) throws DataStreamException;
    public double                  readDouble(double default_) throws DataStreamException;
    public String                  readString(String default_) throws DataStreamException;
    public byte[]                  readBlob() throws DataStreamException;
    public byte[][]                readBlobArray() throws DataStreamException;
    public boolean[]               readBooleanArray() throws DataStreamException;
    public int[]                   readIntArray() throws DataStreamException;
    public long[]                  readLongArray() throws DataStreamException;
    public float[]                 readFloatArray() throws DataStreamException;
    public double[]                readDoubleArray() throws DataStreamException;
    public String[]                readStringArray() throws DataStreamException;
    /**
     * Decompactor treats false as an empty component and reads none of its children.
     */
    public boolean                 startComponentRead() throws DataStreamException;
    /**
     * Returns the number of components that follow. Decompactor then reads that many components.
     */
    public int                     startComponentArrayRead() throws DataStreamException;

    byte [] toByteArray();
}
