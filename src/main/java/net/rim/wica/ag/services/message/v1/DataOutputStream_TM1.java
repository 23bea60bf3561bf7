/*
 * Adapts a version 1 transport data stream to the compactor's DataOutputStream interface for
 * messages sent to a device. All scalar writers follow one rule. A defaultable field first
 * records, through noteDefaultField, whether it uses its default, and the value is then written
 * unless that default is used. A field that is not defaultable gets no marker, and its value is
 * always written. Array and component writers have no default handling and forward their value,
 * size or null flag straight to DataStreamV1.
 */
package net.rim.wica.ag.services.message.v1;

import net.rim.wica.ag.services.transformer.compactor.DataOutputStream;
import net.rim.wica.transport.message.data.DataStreamV1;

/**
 * Implementation of DataOutputStream to write out messages using the Transport Manager version 1.
 * The data stream for the message is represented as V1.
 * @see MessageToDevice_TM1
 */
public class DataOutputStream_TM1 implements DataOutputStream
{
    /** Data specific portion of the messages sent from device */
	private DataStreamV1 _impl;

	/**
	 * Constructs the stream writer from a specific v1 data stream
	 * @param dataStream The data stream defining what kind of data
	 *                   will be written into the stream.
	 */
	public DataOutputStream_TM1(DataStreamV1 dataStream) {
		// The stream is kept by reference, so everything written here lands in the DataStreamV1
		// the caller passed in.
		_impl = dataStream;
	}

	/**
	 * Tells stream which fields should use default values
	 * @param isUsingDefault A boolean defining if this field will use a default.
	 * @see DataStreamV1.noteDefaultField
	 */
	public void noteDefaultField(boolean isUsingDefault) {
		// The scalar writers below call this themselves for defaultable fields, so calling it as
		// well for the same field records a second marker.
		_impl.noteDefaultField(isUsingDefault);
	}

	/**
	 * Writes a byte value into the output stream
	 * @param isDefaultable A boolean defining if this value can be default
	 * @param isUsingDefault A boolean defining if a default value will be used
	 * @param isSpecified A boolean specifying if a value is specified
	 * @param value The byte value to be written into the output stream.
	 * @see DataStreamV1.noteDefaultField()
	 * @see DataStreamV1.writeByte()
	 */
	public void writeByte(boolean isDefaultable, boolean isUsingDefault, boolean isSpecified, byte value) {
		// Only defaultable fields get a marker; the marker records isUsingDefault, whether true or
		// false.
		if (isDefaultable) {
			_impl.noteDefaultField(isUsingDefault);
		}
		// The value is skipped only when the field is both defaultable and using its default.
		// (true, true) writes just the marker; (true, false) writes the marker false and then the
		// value; (false, either) writes only the value.
		if (!(isUsingDefault && isDefaultable)) {
			_impl.writeByte(value);
		}
	}

	/**
	 * Writes a boolean value into the output stream
	 * @param isDefaultable A boolean defining if this value can be default
	 * @param isUsingDefault A boolean defining if a default value will be used
	 * @param isSpecified A boolean specifying if a value is specified
	 * @param value The boolean value to be written into the output stream.
	 * @see DataStreamV1.noteDefaultField()
	 * @see DataStreamV1.writeBoolean()
	 */
	public void writeBoolean(boolean isDefaultable, boolean isUsingDefault, boolean isSpecified, boolean value) {
		// Same marker rule as writeByte; for example writeBoolean(true, false, x, true) records
		// the marker false and then writes true.
		if (isDefaultable) {
			_impl.noteDefaultField(isUsingDefault);
		}
		// Skipped only for a defaulted defaultable field, so a reader sees a marker with no value
		// in that case.
		if (!(isUsingDefault && isDefaultable)) {
			_impl.writeBoolean(value);
		}
	}

	/**
	 * Writes a int value into the output stream
	 * @param isDefaultable A boolean defining if this value can be default
	 * @param isUsingDefault A boolean defining if a default value will be used
	 * @param isSpecified A boolean specifying if a value is specified
	 * @param value The int value to be written into the output stream.
	 * @see DataStreamV1.noteDefaultField()
	 * @see DataStreamV1.writeInt()
	 */
	public void writeInt(boolean isDefaultable, boolean isUsingDefault, boolean isSpecified, int value) {
		// For example writeInt(true, false, x, 5) records the marker false and then writes 5.
		if (isDefaultable) {
			_impl.noteDefaultField(isUsingDefault);
		}
		// With isDefaultable false, isUsingDefault has no effect here: writeInt(false, true, x, 5)
		// still writes 5 with no marker.
		if (!(isUsingDefault && isDefaultable)) {
			_impl.writeInt(value);
		}
	}

	/**
	 * Writes a long value into the output stream
	 * @param isDefaultable A boolean defining if this value can be default
	 * @param isUsingDefault A boolean defining if a default value will be used
	 * @param isSpecified A boolean specifying if a value is specified
	 * @param value The long value to be written into the output stream.
	 * @see DataStreamV1#noteDefaultField
	 * @see DataStreamV1#writeLong
	 */
	public void writeLong(boolean isDefaultable, boolean isUsingDefault, boolean isSpecified, long value) {
		// Same marker rule for longs; writeLong(true, true, x, 7L) records the marker true and
		// writes nothing else.
		if (isDefaultable) {
			_impl.noteDefaultField(isUsingDefault);
		}
		// The value is written in every case except defaultable plus using the default.
		if (!(isUsingDefault && isDefaultable)) {
			_impl.writeLong(value);
		}
	}

	/**
	 * Writes a float value into the output stream
	 * @param isDefaultable A boolean defining if this value can be default
	 * @param isUsingDefault A boolean defining if a default value will be used
	 * @param isSpecified A boolean specifying if a value is specified
	 * @param value The float value to be written into the output stream.
	 * @see DataStreamV1.noteDefaultField()
	 * @see DataStreamV1.writeFloat()
	 */
	public void writeFloat(boolean isDefaultable, boolean isUsingDefault, boolean isSpecified, float value){
		// Same marker rule as the other scalar writers, applied to floats.
		if (isDefaultable) {
			_impl.noteDefaultField(isUsingDefault);
		}
		// A defaulted defaultable float leaves only its marker in the stream.
		if (!(isUsingDefault && isDefaultable)) {
			_impl.writeFloat(value);
		}
	}

	/**
	 * Writes a double value into the output stream
	 * @param isDefaultable A boolean defining if this value can be default
	 * @param isUsingDefault A boolean defining if a default value will be used
	 * @param isSpecified A boolean specifying if a value is specified
	 * @param value The double value to be written into the output stream.
	 * @see DataStreamV1.noteDefaultField()
	 * @see DataStreamV1.writeDouble()
	 */
	public void writeDouble(boolean isDefaultable, boolean isUsingDefault, boolean isSpecified, double value){
		// Same marker rule as the other scalar writers, applied to doubles.
		if (isDefaultable) {
			_impl.noteDefaultField(isUsingDefault);
		}
		// A defaulted defaultable double leaves only its marker in the stream.
		if (!(isUsingDefault && isDefaultable)) {
			_impl.writeDouble(value);
		}
	}


	/**
	 * Writes a string value into the output stream
	 * @param isDefaultable A boolean defining if this value can be default
	 * @param isUsingDefault A boolean defining if a default value will be used
	 * @param isSpecified A boolean specifying if a value is specified
	 * @param value The string value to be written into the output stream.
	 * @see DataStreamV1.noteDefaultField()
	 * @see DataStreamV1.writeString()
	 */
	public void writeString(boolean isDefaultable, boolean isUsingDefault, boolean isSpecified, String value){
		// The marker is recorded before the string, keeping the same marker-then-value order as
		// the other scalars.
		if (isDefaultable) {
			_impl.noteDefaultField(isUsingDefault);
		}
		// The string is passed as given, so how a null value is encoded is up to DataStreamV1.
		if (!(isUsingDefault && isDefaultable)) {
			_impl.writeString(value);
		}
	}

	/**
	 * Writes a blob value into the output stream
	 * @param isDefaultable A boolean defining if this value can be default
	 * @param isUsingDefault A boolean defining if a default value will be used
	 * @param isSpecified A boolean specifying if a value is specified
	 * @param value The byte array to be written into the output stream.
	 * @see DataStreamV1.noteDefaultField()
	 * @see DataStreamV1.writeBlob()
	 */
	public void writeBlob(boolean isDefaultable, boolean isUsingDefault, boolean isSpecified, byte[] value){
		// Blobs follow the scalar default rule even though they are byte arrays.
		if (isDefaultable) {
			_impl.noteDefaultField(isUsingDefault);
		}
		// The byte array is passed by reference to DataStreamV1.
		if (!(isUsingDefault && isDefaultable)) {
			_impl.writeBlob(value);
		}
	}

	/**
	 * Writes a blob array value into the output stream
	 * @param isSpecified A boolean specifying if a value is specified
	 * @param value The blob array to be written into the output stream.
	 * @see DataStreamV1.writeBlobArray()
	 */
	public void writeBlobArray(boolean isSpecified, byte[][] value){
		// Unlike writeBlob, array writers take no default arguments and always forward the value.
		_impl.writeBlobArray(value);
	}

	/**
	 * Writes a boolean array value into the output stream
	 * @param isSpecified A boolean specifying if a value is specified
	 * @param value The boolean array to be written into the output stream.
	 * @see DataStreamV1.writeBooleanArray()
	 */
	public void writeBooleanArray(boolean isSpecified, boolean[] value){
		// Always forwarded; no default marker is recorded for arrays.
		_impl.writeBooleanArray(value);
	}

	/**
	 * Writes a int array value into the output stream
	 * @param isSpecified A boolean specifying if a value is specified
	 * @param value The int array to be written into the output stream.
	 * @see DataStreamV1.writeIntArray()
	 */
	public void writeIntArray(boolean isSpecified, int[] value){
		// Always forwarded; no default marker is recorded for arrays.
		_impl.writeIntArray(value);
	}

	/**
	 * Writes a long array value into the output stream
	 * @param isSpecified A boolean specifying if a value is specified
	 * @param value The long array to be written into the output stream.
	 * @see DataStreamV1.writeLongArray()
	 */
	public void writeLongArray(boolean isSpecified, long[] value){
		// Always forwarded; no default marker is recorded for arrays.
		_impl.writeLongArray(value);
	}

	/**
	 * Writes a float array value into the output stream
	 * @param isSpecified A boolean specifying if a value is specified
	 * @param value The long float to be written into the output stream.
	 * @see DataStreamV1.writeFloatArray()
	 */
	public void writeFloatArray(boolean isSpecified, float[] value){
		// Always forwarded; no default marker is recorded for arrays.
		_impl.writeFloatArray(value);
	}

	/**
	 * Writes a double array value into the output stream
	 * @param isSpecified A boolean specifying if a value is specified
	 * @param value The double array to be written into the output stream.
	 * @see DataStreamV1.writeDoubleArray()
	 */
	public void writeDoubleArray(boolean isSpecified, double[] value){
		// Always forwarded; no default marker is recorded for arrays.
		_impl.writeDoubleArray(value);
	}

	/**
	 * Writes a string array value into the output stream
	 * @param isSpecified A boolean specifying if a value is specified
	 * @param value The string array to be written into the output stream.
	 * @see DataStreamV1.writeStringArray()
	 */
	public void writeStringArray(boolean isSpecified, String[] value){
		// Always forwarded; no default marker is recorded for arrays.
		_impl.writeStringArray(value);
	}

	/**
	 * Tells the stream we are writing another component
	 * @param isSpecified A boolean specifying if a value is specified
	 * @param isNull A boolean defining if the component is null
	 * @see DataStreamV1.startComponentWrite()
	 */
	public void startComponentWrite(boolean isSpecified, boolean isNull){
		// Only the null flag reaches DataStreamV1.
		_impl.startComponentWrite(isNull);
	}

	/**
	 * Tells the stream we are writing a component array
	 * @param isSpecified A boolean specifying if a value is specified
	 * @param size The size of the array we are writing
	 * @see DataStreamV1.startComponentArrayWrite()
	 */
	public void startComponentArrayWrite(boolean isSpecified, int size){
		// Only the size reaches DataStreamV1.
		_impl.startComponentArrayWrite(size);
	}
}
