/*
 * Adapts a version 1 transport data stream to the compactor's DataInputStream interface. Every
 * read forwards to the wrapped DataStreamV1 and rethrows any DataException as a
 * DataStreamException. That exception carries MESSAGE_MALFORMED_COMPACT_MSG and keeps the original
 * exception as its cause, so callers handle one error type with one code for any malformed input.
 * Position and end-of-data queries also forward unchanged. toByteArray does not touch the stream:
 * it serializes the separate payload object given to the constructor.
 */
package net.rim.wica.ag.services.message.v1;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.services.transformer.compactor.DataInputStream;
import net.rim.wica.ag.services.transformer.compactor.DataStreamException;
import net.rim.wica.transport.Serializable;
import net.rim.wica.transport.message.data.DataStreamV1;
import net.rim.wica.transport.util.DataException;

/**
 * Implementation of DataInputStream to read in messages sent using Transport Manager version 1.
 */
public class DataInputStream_TM1 implements DataInputStream
{
	/**
	 * Every read failure maps to this one code, whatever the underlying DataException said.
	 */
	private static final ErrorCode READ_ERROR = ErrorCode.MESSAGE_MALFORMED_COMPACT_MSG;

	/** Reference to transport message stream */
	protected DataStreamV1 _impl;

	/** Reference to the rawpayload */
	private Serializable _rawPayload;

	/**
	 * Constructor taking the transport wrapper for the message.
	 * @param impl Message transport object.
	 * @param payload Serializable payload contained in the transport object.
	 */
	public DataInputStream_TM1(DataStreamV1 impl,Serializable payload) {
		// The stream serves all the read methods, while the payload is used only by toByteArray.
		_impl = impl;
		_rawPayload = payload;
	}

	/**
	 * Indicates if the next field is unspecified.  NOTE: This is not supported by v1.
	 * @return always false.
	 * @see DataInputStream.isNextUnspecified
	 */
	public boolean isNextUnspecified() throws DataException {
		// Always return false.
		return false;
	}

	/**
	 * Gets number of bytes available in the input stream. 
	 * @return Available stream bytes. 
	 */
	public int available() {
		// Forwards straight to the stream; this query and the next two throw no
		// DataStreamException.
		return _impl.available();
	}

	/**
	 * Indicates if end-of-stream has been reached. 
	 * @return true if end-of-stream has been reached. 
	 */
	public boolean eod() {
		return _impl.eod();
	}

	/**
	 * Rewinds input stream to the begining.
	 */
	public void rewind() {
		_impl.rewind();
	}

	/**
	 * Reads a byte from the input stream. 
	 * @return the next stream byte. 
	 * @throws DataStreamException - thrown on error reading stream.
	 */
	public byte readByte() throws DataStreamException {
		try {
			// The cause is kept on the new exception, so the original DataException detail is
			// still available to whoever logs it.
			return _impl.readByte();
		}
		catch(DataException e) {
			throw new DataStreamException(READ_ERROR, e);
		}
	}
	
	/**
	 * Reads a boolean from input stream. 
	 * @return the next stream boolean. 
	 * @throws DataStreamException - thrown on error reading stream.
	 */
	public boolean readBoolean() throws DataStreamException {
		try {
			// Booleans are decoded entirely by DataStreamV1; this wrapper only changes the
			// exception type.
			return _impl.readBoolean();
		}
		catch(DataException e) {
			throw new DataStreamException(READ_ERROR, e);
		}
	}

	/**
	 * Reads an int from input stream. 
	 * @return the next stream int. 
	 * @throws DataStreamException - thrown on error reading stream.
	 */
	public int readInt() throws DataStreamException {
		try {
			// Like the other reads, a failure here never returns a partial value; it always raises
			// DataStreamException.
			return _impl.readInt();
		}
		catch(DataException e) {
			throw new DataStreamException(READ_ERROR, e);
		}
	}

	/**
	 * Reads a long from input stream. 
	 * @return the next stream long. 
	 * @throws DataStreamException - thrown on error reading stream.
	 */
	public long readLong() throws DataStreamException {
		try {
			// Same wrapping as readInt; the byte width and order of a long are set by
			// DataStreamV1.
			return _impl.readLong();
		}
		catch(DataException e) {
			throw new DataStreamException(READ_ERROR, e);
		}
	}

	/**
	 * Reads a float from input stream. 
	 * @return the next stream float. 
	 * @throws DataStreamException - thrown on error reading stream.
	 */
	public float readFloat() throws DataStreamException {
		try {
			// Floating-point decoding is left to DataStreamV1.
			return _impl.readFloat();
		}
		catch(DataException e) {
			throw new DataStreamException(READ_ERROR, e);
		}
	}

	/**
	 * Reads a double from input stream. 
	 * @return the next stream double. 
	 * @throws DataStreamException - thrown on error reading stream.
	 */
	public double readDouble() throws DataStreamException {
		try {
			// Same wrapping as readFloat, for doubles.
			return _impl.readDouble();
		}
		catch(DataException e) {
			throw new DataStreamException(READ_ERROR, e);
		}
	}

	/**
	 * Reads a String from input stream. 
	 * @return the next stream String. 
	 * @throws DataStreamException - thrown on error reading stream.
	 */
	public String readString() throws DataStreamException {
		try {
			// Null or empty string handling is decided by DataStreamV1, not here.
			return _impl.readString();
		}
		catch(DataException e) {
			throw new DataStreamException(READ_ERROR, e);
		}
	}

	/**
	 * Reads a byte from the input stream. 
	 * @param defaultValue byte value to return if none.
	 * @return the next stream byte. 
	 * @throws DataStreamException - thrown on error reading stream.
	 */
	public byte readByte(byte defaultValue) throws DataStreamException {
		try {
			// The default goes to the underlying stream, which decides when it applies; a
			// DataException still becomes DataStreamException rather than yielding the default.
			return _impl.readByte(defaultValue);
		}
		catch(DataException e) {
			throw new DataStreamException(READ_ERROR, e);
		}
	}
	
	/**
	 * Reads a boolean from input stream. 
	 * @param defaultValue boolean value to return if none.
	 * @return the next stream boolean. 
	 * @throws DataStreamException - thrown on error reading stream.
	 */
	public boolean readBoolean(boolean defaultValue) throws DataStreamException {
		try {
			// Same rule as readByte(byte): the stream applies the default, and failures are
			// rethrown, not replaced by it.
			return _impl.readBoolean(defaultValue);
		}
		catch(DataException e) {
			throw new DataStreamException(READ_ERROR, e);
		}
	}

	/**
	 * Reads an int from input stream. 
	 * @param defaultValue int value to return if none.
	 * @return the next stream int. 
	 * @throws DataStreamException - thrown on error reading stream.
	 */
	public int readInt(int defaultValue) throws DataStreamException {
		try {
			// Default-taking form of readInt; the default is forwarded unchanged.
			return _impl.readInt(defaultValue);
		}
		catch(DataException e) {
			throw new DataStreamException(READ_ERROR, e);
		}
	}

	/**
	 * Reads a long from input stream. 
	 * @param defaultValue long value to return if none.
	 * @return the next stream long. 
	 * @throws DataStreamException - thrown on error reading stream.
	 */
	public long readLong(long defaultValue) throws DataStreamException {
		try {
			// Default-taking form of readLong, with the same wrapping.
			return _impl.readLong(defaultValue);
		}
		catch(DataException e) {
			throw new DataStreamException(READ_ERROR, e);
		}
	}

	/**
	 * Reads a float from input stream. 
	 * @param defaultValue float value to return if none.
	 * @return the next stream float. 
	 * @throws DataStreamException - thrown on error reading stream.
	 */
	public float readFloat(float defaultValue) throws DataStreamException {
		try {
			// Default-taking form of readFloat, with the same wrapping.
			return _impl.readFloat(defaultValue);
		}
		catch(DataException e) {
			throw new DataStreamException(READ_ERROR, e);
		}
	}

	/**
	 * Reads a double from input stream. 
	 * @param defaultValue double value to return if none.
	 * @return the next stream double. 
	 * @throws DataStreamException - thrown on error reading stream.
	 */
	public double readDouble(double defaultValue) throws DataStreamException {
		try {
			// Default-taking form of readDouble, with the same wrapping.
			return _impl.readDouble(defaultValue);
		}
		catch(DataException e) {
			throw new DataStreamException(READ_ERROR, e);
		}
	}

	/**
	 * Reads a String from input stream. 
	 * @param defaultValue String value to return if none.
	 * @return the next stream String. 
	 * @throws DataStreamException - thrown on error reading stream.
	 */
	public String readString(String defaultValue) throws DataStreamException {
		try {
			// The default string is forwarded as given, null included.
			return _impl.readString(defaultValue);
		}
		catch(DataException e) {
			throw new DataStreamException(READ_ERROR, e);
		}
	}

	/**
	 * Reads a byte array from input stream. 
	 * @return the next stream byte array. 
	 * @throws DataStreamException - thrown on error reading stream.
	 */
	public byte[] readBlob() throws DataStreamException {
		try {
			// The returned array comes straight from DataStreamV1; its length is whatever the
			// stream encoded.
			return _impl.readBlob();
		}
		catch(DataException e) {
			throw new DataStreamException(READ_ERROR, e);
		}
	}

	/**
	 * Reads a byte array array from input stream. 
	 * @return the next stream byte array. 
	 * @throws DataStreamException - thrown on error reading stream.
	 */
	public byte[][] readBlobArray() throws DataStreamException {
		try {
			// Reads an array of byte arrays in one call; element decoding is left to the stream.
			return _impl.readBlobArray();
		}
		catch(DataException e) {
			throw new DataStreamException(READ_ERROR, e);
		}
	}

	/**
	 * Reads a boolean array from input stream. 
	 * @return the next stream boolean array. 
	 * @throws DataStreamException - thrown on error reading stream.
	 */
	public boolean[] readBooleanArray() throws DataStreamException {
		try {
			// The array reads from here on have no default-taking forms in this class.
			return _impl.readBooleanArray();
		}
		catch(DataException e) {
			throw new DataStreamException(READ_ERROR, e);
		}
	}

	/**
	 * Reads an int array from input stream. 
	 * @return the next stream int array. 
	 * @throws DataStreamException - thrown on error reading stream.
	 */
	public int[] readIntArray() throws DataStreamException {
		try {
			// Reads a whole int array in one call, with the usual exception wrapping.
			return _impl.readIntArray();
		}
		catch(DataException e) {
			throw new DataStreamException(READ_ERROR, e);
		}
	}

	/**
	 * Reads a long array from input stream. 
	 * @return the next stream long array. 
	 * @throws DataStreamException - thrown on error reading stream.
	 */
	public long[] readLongArray() throws DataStreamException {
		try {
			// Reads a whole long array in one call, with the usual exception wrapping.
			return _impl.readLongArray();
		}
		catch(DataException e) {
			throw new DataStreamException(READ_ERROR, e);
		}
	}

	/**
	 * Reads a float array from input stream. 
	 * @return the next stream float array. 
	 * @throws DataStreamException - thrown on error reading stream.
	 */
	public float[] readFloatArray() throws DataStreamException {
		try {
			// Reads a whole float array in one call, with the usual exception wrapping.
			return _impl.readFloatArray();
		}
		catch(DataException e) {
			throw new DataStreamException(READ_ERROR, e);
		}
	}

	/**
	 * Reads a double array from input stream. 
	 * @return the next stream double array. 
	 * @throws DataStreamException - thrown on error reading stream.
	 */
	public double[] readDoubleArray() throws DataStreamException {
		try {
			// Reads a whole double array in one call, with the usual exception wrapping.
			return _impl.readDoubleArray();
		}
		catch(DataException e) {
			throw new DataStreamException(READ_ERROR, e);
		}
	}

	/**
	 * Reads a String array from input stream. 
	 * @return the next stream String array. 
	 * @throws DataStreamException - thrown on error reading stream.
	 */
	public String[] readStringArray() throws DataStreamException {
		try {
			// Reads a whole String array in one call, with the usual exception wrapping.
			return _impl.readStringArray();
		}
		catch(DataException e) {
			throw new DataStreamException(READ_ERROR, e);
		}
	}

	/**
	 * Starts reading the next component in the stream. 
	 * @return boolean result of the underlying stream's component read.
	 * @throws DataStreamException - thrown on error reading stream.
	 */
	public boolean startComponentRead() throws DataStreamException {
		try {
			// The boolean comes straight from DataStreamV1; on the writing side,
			// DataOutputStream_TM1.startComponentWrite passes only a null flag to the same stream
			// type.
			return _impl.startComponentRead();
		}
		catch(DataException e) {
			throw new DataStreamException(READ_ERROR, e);
		}
	}

	/**
	 * Starts reading the next component array in the stream. 
	 * @return int result of the underlying stream's component array read.
	 * @throws DataStreamException - thrown on error reading stream.
	 */
	public int startComponentArrayRead() throws DataStreamException {
		try {
			// The int comes straight from DataStreamV1; on the writing side,
			// DataOutputStream_TM1.startComponentArrayWrite passes only the array size.
			return _impl.startComponentArrayRead();
		}
		catch(DataException e) {
			throw new DataStreamException(READ_ERROR, e);
		}
	}

	/**
	 * Converts input stream to byte array.
	 * @return byte array of the input stream. 
	 */
    public byte[] toByteArray() {
        // For MessageFromDevice_TM1 the payload is the whole transport message, so this makes the
        // same serialize call as that class's getPlainPayload.
        return _rawPayload.serialize();
    }
}
