/*
 * Holds a device message bundle as an opaque byte array. Its serialized form is the array itself,
 * so serialize and deserialize pass the bytes through unchanged.
 */
package net.rim.wica.ag.services.processor2;

import net.rim.mustang.messaging.Message;
import net.rim.mustang.messaging.util.SerializationException;

/**
 * This class is about a Message in compact format.
 * 
 */
public class CompactMessage implements Message {
	/* the byte messages */
	private byte[] _payload;
	
	/* default constructor */
	public CompactMessage() {
		
	}
	
	/* constructor */
	public CompactMessage(byte[] payload) {
		_payload = payload;
	}
	
	/**
	 * getKeepLastCriteria - the KeepLast criteria of this message.
	 * 
	 * @return String the KeepLast criteria; always null, so no KeepLast is applied.
	 */
	public String getKeepLastCriteria()
	{
		return null;
	}
	
	/**
	 * Serializes the message into a byte array.
	 * 
	 * @return - the byte array
	 * @throws SerializationException
	 */
	public byte[] serialize()  throws SerializationException
	{
		// Returns the stored array itself, not a copy, so changes made by a caller show up in this
		// message.
		return _payload;
	}

	/**
	 * Method deserializes the byte data into this message.
	 * 
	 * @param bytes - the serialized message as byte array.
	 * @throws SerializationException
	 */
	public void deserialize(byte[] bytes) throws SerializationException
	{
		_payload = bytes;
	}
	
	/**
	 * Package-private access used by the inbound destination to parse the bytes into device
	 * messages.
	 */
	byte[] getPayload() {
		return _payload;
	}
}
