/*
 * Holds the device's supported protocol version for a client-hello and converts it to and from a
 * three-byte form. The three bytes are the command 1, message version 2, then the
 * device version. The buffer constructor expects the caller to have already consumed the leading
 * bytes, so it reads only the device version, while serialize writes all three.
 */
package net.rim.wica.transport.handshake;

/**
 * Implementation of the V1.1 version of the ClientHello handshake operation.
 * Consists of a leading byte, the message version,
 * and the version of the protocol that the device supports.
 **/
public class ClientHelloV1_1 implements ClientHelloV1
{
	/**
	 * Zero until it is set or read from a buffer.
	 */
	private int _deviceVersion;
	
	/**
	 * Constructor
	 * Creates a ClientHelloV1_1 deserializing it from the supplied buffer.
	 * @param hmb the buffer to read the object from
	 * @throws HandshakeMessageException upon parsing errors, such as a unsupported version.
	 */
	public ClientHelloV1_1(HandshakeMessageBuffer hmb) throws HandshakeMessageException
	{
		// skip the command byte, it has already been read.
		// skip the master version, as that has already been read
		
		// read in the supported version
		_deviceVersion=hmb.readByte();
	}
	
	/**
	 * Constructor
	 * Create a new default ClientHelloV1_1 object
	 */
	public ClientHelloV1_1()
	{
	}
	
	/**
	 * Returns the version of the protocol that the device supports.
	 * @return The supported version of the device.
	 */
	public int getDeviceVersion()
	{
		return _deviceVersion;
	}
	
	/**
	 * Sets the version of the protocol that the device supports.
	 * @param deviceVersion the supported version of the device.
	 */
	public void setDeviceVersion(int deviceVersion)
	{
		_deviceVersion = deviceVersion;
	}
	
	// javadoc in super
	public int getMessageVersion()
	{
		// Fixed at 2; serialize writes it as the second byte.
		return 2;
	}
		
	// javadoc in super
	public byte[] serialize() throws HandshakeMessageException
	{
		// allocate buffer - always 3 bytes
		HandshakeMessageBuffer hmb=new HandshakeMessageBuffer(3);
		
		// 1st byte is the command (see getCommand)
		hmb.writeByte((byte)1);
		
		// 2nd byte is the message version
		hmb.writeByte((byte)getMessageVersion());
		
		// 3rd byte is the device version
		hmb.writeByte((byte)_deviceVersion);
		
		// The device version was narrowed to a byte, so only its low eight bits survive; for
		// example, 300 is written as 44.
		return hmb.getBytes();
	}
	
	/**
	 * Returns a constant defining the 0th byte for this message type.
	 * @return the first byte for this message type
	 */
    public static byte getCommand() { return 0x1; }
}
