package net.rim.wica.transport;

/**
 * Serializable is an interface defining objects that can be
 * transported in a byte-array serialized form.
 */
public interface Serializable
{
  /**
   * Returns an array of bytes that is a serialized
   * form of the object.
   * @return the serialized form of the message
   */
	public byte[] serialize();
}
