package net.rim.wica.transport.handshake;

/**
 * Interface to a class that is capable of processing
 * HandshakeMessage instances.
 */
public interface HandshakeMessageHandler
{
	/**
	 * Handles a client-hello message.
	 * @param hm The message.
	 * @exception HandshakeMessageHandlerException Thrown when handling this handshake message fails.
	 */
	public void handleMessage(ClientHello hm)
		throws HandshakeMessageHandlerException;
	
	/**
	 * Handles a server-hello message.
	 * @param hm The message.
	 * @exception HandshakeMessageHandlerException Thrown when handling this handshake message fails.
	 */
	public void handleMessage(ServerHello hm)
		throws HandshakeMessageHandlerException;

	/**
	 * Handles a client-hello version 1 message.
	 * @param hm The message.
	 * @exception HandshakeMessageHandlerException Thrown when handling this handshake message fails.
	 */
	public void handleMessage(ClientHelloV1 hm)
		throws HandshakeMessageHandlerException;
	
	/**
	 * Handles a server-hello version 1 message.
	 * @param hm The message.
	 * @exception HandshakeMessageHandlerException Thrown when handling this handshake message fails.
	 */
	public void handleMessage(ServerHelloV1 hm)
		throws HandshakeMessageHandlerException;

	/**
	 * Handles a register version 1 message.
	 * @param hm The message.
	 * @exception HandshakeMessageHandlerException Thrown when handling this handshake message fails.
	 */
	public void handleMessage(RegisterV1 hm)
		throws HandshakeMessageHandlerException;
	
	/**
	 * Handles a unregister version 1 message.
	 * @param hm The message.
	 * @exception HandshakeMessageHandlerException Thrown when handling this handshake message fails.
	 */
	public void handleMessage(UnregisterV1 hm)
		throws HandshakeMessageHandlerException;

	/**
	 * Handles an Ok version 1 message.
	 * @param hm The message.
	 * @exception HandshakeMessageHandlerException Thrown when handling this handshake message fails.
	 */
	public void handleMessage(OkV1 hm)
		throws HandshakeMessageHandlerException;
	
	/**
	 * Handles a Failure version 1 message.
	 * @param hm The message.
	 * @exception HandshakeMessageHandlerException Thrown when handling this handshake message fails.
	 */
	public void handleMessage(FailureV1 hm)
		throws HandshakeMessageHandlerException;
}
