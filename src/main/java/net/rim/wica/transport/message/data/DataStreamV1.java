package net.rim.wica.transport.message.data;

import net.rim.wica.transport.util.DataException;

/**
 * This interface should be implemented by classes that hold the data portion of a Transport
 * Message.
 *
 * @see DataStream
 */
public interface DataStreamV1 extends DataStream
{
    /**
     * Reads and returns the next byte of data in the stream. This value takes the place of the
     * value in the stream if the data type is declared on the remote/source side with a default
     * value.
     *
     * @param pDefault the replacement for the byte in the stream if denoted as a default field
     * @return the next available byte
     * @throws DataException on illegal types/values in the stream
     */
    public byte readByte(byte pDefault) throws DataException;

    /**
     * Reads and returns the next boolean of data in the stream. This value takes the place of the
     * value in the stream if the data type is declared on the remote/source side with a default
     * value.
     *
     * @param pDefault the replacement for the boolean in the stream if denoted as a default field
     * @return the next available boolean
     * @throws DataException on illegal types/values in the stream
     */
    public boolean readBoolean(boolean pDefault) throws DataException;

    /**
     * Reads and returns the next int of data in the stream. This value takes the place of the value
     * in the stream if the data type is declared on the remote/source side with a default value.
     *
     * @param pDefault the replacement for the int in the stream if denoted as a default field
     * @return the next available int
     * @throws DataException on illegal types/values in the stream
     */
    public int readInt(int pDefault) throws DataException;

    /**
     * Reads and returns the next long of data in the stream. This value takes the place of the
     * value in the stream if the data type is declared on the remote/source side with a default
     * value.
     *
     * @param pDefault the replacement for the long in the stream if denoted as a default field
     * @return the next available long
     * @throws DataException on illegal types/values in the stream
     */
    public long readLong(long pDefault) throws DataException;

    /**
     * Reads and returns the next float of data in the stream. This value takes the place of the
     * value in the stream if the data type is declared on the remote/source side with a default
     * value.
     *
     * @param pDefault the replacement for the float in the stream if denoted as a default field
     * @return the next available float
     * @throws DataException on illegal types/values in the stream
     */
    public float readFloat(float pDefault) throws DataException;

    /**
     * Reads and returns the next double of data in the stream. This value takes the place of the
     * value in the stream if the data type is declared on the remote/source side with a default
     * value.
     *
     * @param pDefault the replacement for the double in the stream if denoted as a default field
     * @return the next available double
     * @throws DataException on illegal types/values in the stream
     */
    public double readDouble(double pDefault) throws DataException;

    /**
     * Reads and returns the next String of data in the stream. This value takes the place of the
     * value in the stream if the data type is declared on the remote/source side with a default
     * value.
     *
     * @param pDefault the replacement for the String in the stream if denoted as a default field
     * @return the next available String
     * @throws DataException on illegal types/values in the stream
     */
    public String readString(String pDefault) throws DataException;

    /**
     * Declares the nature of the previously read field as a default value. This means that a value
     * from the source/remote side is read and then replaced by the "default" value (specified by
     * the code). It is cleared by the read method that reads the element.
     *
     * @param pIsDefault whether the field is a default field
     */
    public void noteDefaultField(boolean pIsDefault);

    /**
     * Splices the given bytes into the data stream.
     *
     * @param pBuffer the bytes to splice in
     */
    public void splice(byte[] pBuffer);
}
