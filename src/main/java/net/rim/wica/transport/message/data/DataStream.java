/*
 * Defines the typed data section of a transport message as one ordered sequence of elements.
 * Writers append primitives, strings, blobs, arrays and component markers at the end. Readers
 * later take the same elements back in that order. They pair with writers by position, not by
 * exact form, and can use available() and eod() to bound their loops. Component markers bracket
 * nested sub-streams whose meaning the stream alone does not carry. Only reads declare
 * DataException; writes declare no checked exception, so any write failure is up to the
 * implementation.
 */
package net.rim.wica.transport.message.data;

import net.rim.wica.transport.util.DataException;

/**
 * This interface should be implemented by classes that hold the data portion of a Transport
 * Message.
 * <p>
 * An implementation of this interface should support both the reading AND the writing of data.
 * Initially, a new DataStream object will be empty, and the process of writing data to it adds
 * elements to the stream. After the DataStream object is reset() (a method not declared here),
 * elements can be taken out in the order in which they were added. Note that it is not required
 * that the elements be taken out of the DataStream in the exact same form in which they went in
 * (e.g., the same kinds of primitive or array type, or the same String or byte[] length). For
 * example, a sender might write the elements of an int array and a receiver could subsequently read
 * those elements as individual ints. If the internal data is segmented (as in a linked list of byte
 * arrays), that arrangement need not be preserved by users of the data (e.g., a reader can ask for
 * specific byte ranges that can span those segments without regard to those segment boundaries). A
 * component written with one into a change stream can be read back in a different order (see
 * IComponentIds) if the Wiclet/Sorclet code uses a DataStream subclass that supports it. While
 * concrete subclasses may return this DataStream object, the requirement is for reading ability and
 * not for the ability to locate/seek or for multiple states of reading.
 */
public interface DataStream
{
    /**
     * Gets the count of unread bytes in the data stream.
     *
     * @return the number of bytes that may be read
     */
    public int available();

    /**
     * Gets a boolean value that indicates if the end of the data stream has been reached.
     * <p>
     * Used with some of the read methods to limit data reading loops. For example, readInt() might
     * be given each valid element in the stream and upon encountering the last element, it will
     * come across "end of data" by itself.
     *
     * @return end-of-data indicator
     */
    public boolean eod();

    /**
     * Resets the get* method pointer to the beginning of the data stream (separately maintained).
     */
    public void rewind();

    /**
     * Reads and returns the next byte of data in the stream. If the data type is declared on the
     * remote/source side with a default value, the value in the 2nd element is returned.
     *
     * @return the next available byte
     * @throws DataException on illegal types/values in the stream
     */
    public byte readByte() throws DataException;

    /**
     * Reads and returns the next boolean of data in the stream. If the data type is declared on the
     * remote/source side with a default value, the value in the 2nd element is returned.
     *
     * @return the next available boolean
     * @throws DataException on illegal types/values in the stream
     */
    public boolean readBoolean() throws DataException;

    /**
     * Reads and returns the next int of data in the stream. If the data type is declared on the
     * remote/source side with a default value, the value in the 2nd element is returned.
     *
     * @return the next available int
     * @throws DataException on illegal types/values in the stream
     */
    public int readInt() throws DataException;

    /**
     * Reads and returns the next long of data in the stream. If the data type is declared on the
     * remote/source side with a default value, the value in the 2nd element is returned.
     *
     * @return the next available long
     * @throws DataException on illegal types/values in the stream
     */
    public long readLong() throws DataException;

    /**
     * Reads and returns the next float of data in the stream. If the data type is declared on the
     * remote/source side with a default value, the value in the 2nd element is returned.
     *
     * @return the next available float
     * @throws DataException on illegal types/values in the stream
     */
    public float readFloat() throws DataException;

    /**
     * Reads and returns the next double of data in the stream. If the data type is declared on the
     * remote/source side with a default value, the value in the 2nd element is returned.
     *
     * @return the next available double
     * @throws DataException on illegal types/values in the stream
     */
    public double readDouble() throws DataException;

    /**
     * Reads and returns the next String of data in the stream. If the data type is declared on the
     * remote/source side with a default value, the value in the 2nd element is returned.
     *
     * @return the next available String
     * @throws DataException on illegal types/values in the stream
     */
    public String readString() throws DataException;

    /**
     * Reads and returns the next byte[] of data in the stream. If the data type is declared on the
     * remote/source side with a default value, the value in the 2nd element is returned.
     *
     * @return the next available byte[]
     * @throws DataException on illegal types/values in the stream
     */
    public byte[] readBlob() throws DataException;

    /**
     * Reads and returns the next boolean array of data in the stream. If the data type is declared
     * on the remote/source side with a default value, the value in the 2nd element is returned.
     *
     * @return the next available boolean array
     * @throws DataException on illegal types/values in the stream
     */
    public boolean[] readBooleanArray() throws DataException;

    /**
     * Reads and returns the next int array of data in the stream. If the data type is declared on
     * the remote/source side with a default value, the value in the 2nd element is returned.
     *
     * @return the next available int array
     * @throws DataException on illegal types/values in the stream
     */
    public int[] readIntArray() throws DataException;

    /**
     * Reads and returns the next long array of data in the stream. If the data type is declared on
     * the remote/source side with a default value, the value in the 2nd element is returned.
     *
     * @return the next available long array
     * @throws DataException on illegal types/values in the stream
     */
    public long[] readLongArray() throws DataException;

    /**
     * Reads and returns the next float array of data in the stream. If the data type is declared on
     * the remote/source side with a default value, the value in the 2nd element is returned.
     *
     * @return the next available float array
     * @throws DataException on illegal types/values in the stream
     */
    public float[] readFloatArray() throws DataException;

    /**
     * Reads and returns the next double array of data in the stream. If the data type is declared
     * on the remote/source side with a default value, the value in the 2nd element is returned.
     *
     * @return the next available double array
     * @throws DataException on illegal types/values in the stream
     */
    public double[] readDoubleArray() throws DataException;

    /**
     * Reads and returns the next String array of data in the stream. If the data type is declared
     * on the remote/source side with a default value, the value in the 2nd element is returned.
     *
     * @return the next available String array
     * @throws DataException on illegal types/values in the stream
     */
    public String[] readStringArray() throws DataException;

    /**
     * Reads and returns the next byte[] array of data in the stream. If the data type is declared
     * on the remote/source side with a default value, the value in the 2nd element is returned.
     *
     * @return the next available byte[] array
     * @throws DataException on illegal types/values in the stream
     */
    public byte[][] readBlobArray() throws DataException;

    /**
     * Starts a read of a component (sub-stream). The contents of the stream (by itself) are not
     * necessarily adequate to interpret the following elements. Use the getType() and
     * getComponentId() methods to understand the semantics of the following elements.
     *
     * @return indicator if the component is present or if the implied 0 count should be used
     * @throws DataException on illegal types/values in the stream
     */
    public boolean startComponentRead() throws DataException;

    /**
     * Starts a read of a component array (sub-stream). Use the getType() and getComponentId()
     * methods to understand the semantics of the following elements.
     *
     * @return the count of present components in the stream
     * @throws DataException on illegal types/values in the stream
     */
    public int startComponentArrayRead() throws DataException;

    /**
     * Appends one byte. The reader consumes it with readByte when it reaches the same position, so
     * the order of writes must match the order of reads.
     */
    public void writeByte(byte pData);

    /**
     * Appends one boolean for readBoolean. Like every write here, it returns nothing and declares
     * no checked exception.
     */
    public void writeBoolean(boolean pData);

    /**
     * Appends one int for readInt. Only its place in the sequence ties it to the matching read.
     */
    public void writeInt(int pData);

    /**
     * Appends one long for readLong. available() on the reading side counts bytes, so how much
     * this adds depends on the implementation's encoding.
     */
    public void writeLong(long pData);

    /**
     * Appends one float for readFloat. The interface fixes no byte encoding, so the writer and
     * reader must use implementations with the same format.
     */
    public void writeFloat(float pData);

    /**
     * Appends one double, which readDouble returns at the same position.
     */
    public void writeDouble(double pData);

    /**
     * Appends a String for readString. The interface says nothing about null, so whether null can
     * be written, and what readString then returns, is left to the implementation.
     */
    public void writeString(String pData);

    /**
     * Appends a byte array as one element for readBlob. If the implementation stores data in
     * segments, a reader may still take byte ranges across those segment boundaries.
     */
    public void writeBlob(byte[] pData);

    /**
     * Appends a boolean array. readBooleanArray takes no length argument, so the stream content
     * alone must let the reader recover how many elements were written.
     */
    public void writeBooleanArray(boolean[] pData);

    /**
     * Appends an int array. A receiver may read it whole with readIntArray or take its elements
     * one at a time with readInt, so element order matters more than grouping.
     */
    public void writeIntArray(int[] pData);

    /**
     * Appends a long array, which readLongArray returns whole in one call.
     */
    public void writeLongArray(long[] pData);

    /**
     * Appends a float array for readFloatArray.
     */
    public void writeFloatArray(float[] pData);

    /**
     * Appends a double array for readDoubleArray.
     */
    public void writeDoubleArray(double[] pData);

    /**
     * Appends a String array, the writing counterpart of readStringArray.
     */
    public void writeStringArray(String[] pData);

    /**
     * Appends an array of byte arrays, which readBlobArray returns as byte[][]. Each inner array
     * is one blob, kept in writing order.
     */
    public void writeBlobArray(byte[][] pData);

    /**
     * Marks the start of a component, and startComponentRead later returns the opposite of
     * pIsNull. When it is true, the reader uses the implied zero count instead of reading the
     * component's fields.
     */
    public void startComponentWrite(boolean pIsNull);

    /**
     * Marks the start of a component array and records pCount, which startComponentArrayRead
     * returns. The writer must then emit that many components so later reads stay aligned. For
     * example, writing 3 lets a reader loop three times.
     */
    public void startComponentArrayWrite(int pCount);
}
