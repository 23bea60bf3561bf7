package net.rim.wica.transport.message.data;

import net.rim.wica.transport.util.DataException;

/**
 * This interface should be implemented by classes that hold the data portion of a Transport
 * Message.
 * <p>
 * This version of the interface indicates if the next reads can be done (i.e., that they will not
 * throw DataExceptions), to handle streams where some Definition elements in the stream were not
 * sent.
 *
 * @see DataStream
 */
public interface DataStreamV2 extends DataStream
{
    /**
     * Checks if the next element in the stream refers to an unspecified element (and not an
     * element that may have been compressed away). If the next element is not unspecified, the
     * reader does not require to make adjustments.
     *
     * @return indication that the next element is unspecified
     * @throws DataException on illegal types/values in the stream
     */
    public boolean isNextUnspecified() throws DataException;

    /**
     * Writes a marker denoting an unspecified value. This signals the reader that the element at
     * that point has not changed on the sender side (i.e., it is "unspecified").
     */
    public void writeUnspecified();

    /**
     * Checks if this data stream has unspecified values.
     *
     * @return indication that the stream has unspecified elements
     */
    public boolean hasUnspecified();

    /**
     * Splices a range of the given bytes into the data stream.
     *
     * @param pBuffer the source bytes
     * @param pOffset the start of the range in pBuffer
     * @param pLength the number of bytes to splice in
     * @throws DataException on an illegal range or data
     */
    public void splice(byte[] pBuffer, int pOffset, int pLength) throws DataException;
}
