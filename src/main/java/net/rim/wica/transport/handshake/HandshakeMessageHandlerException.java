/*
 * Signals that a handshake message could not be handled. It is always built with a cause, which it
 * stores in its own field and returns from the overridden getCause.
 */
package net.rim.wica.transport.handshake;

/**
 * Exception thrown when a handshake message cannot be handled.
 */
public class HandshakeMessageHandlerException extends Exception
{
	private Throwable _cause;
	
	/**
	 * Construct a new handler exception with a cause
	 * @param cause The cause of the exception.
	 */
	public HandshakeMessageHandlerException(Throwable cause)
	{
		_cause = cause;
	}
	
	/**
	 * Get the cause of the exception.
	 * @return The cause of the exception.
	 */
	public Throwable getCause()
	{
		return _cause;
	}
}
