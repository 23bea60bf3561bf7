/*
 * Exception raised by version providers, carrying an optional message and an optional cause. The
 * cause is kept in its own field and returned by the overridden getCause, rather than being passed
 * to the superclass.
 */
package net.rim.wica.transport;

/**
 * Signals an exception from the version provider.
 */
public class VersionProviderException extends Exception
{	
	/**
	 * Stays null for the constructors that take no cause, so getCause then returns null.
	 */
	private Throwable _cause;
	
	/**
	 * Constructs a new exception with no detailed message
	 * and no cause
	 */
	public VersionProviderException()
	{
		super();
	}
	
	/**
	 * Constructs a new exception with a detailed message
	 * but no cause.
	 * @param message The detailed message of this exception.
	 */
	public VersionProviderException(String message)
	{
		super(message);
	}
	
	/**
	 * Constructs a new exception with no detailed message
	 * but a cause.
	 * @param cause The cause of this exception.
	 */
	public VersionProviderException(Throwable cause)
	{
		// No message is passed to the superclass here, so getMessage returns null for exceptions
		// built this way.
		_cause = cause;
	}

	/**
	 * Constructs a new exception with a detailed message
	 * and a cause.
	 * @param message The detailed message of this exception.
	 * @param cause The cause of this exception.
	 */
	public VersionProviderException(String message, Throwable cause)
	{
		super(message);
		_cause = cause;
	}	
	
	/**
	 * Returns the cause of this exception.
	 * @return The cause of this exception.
	 */
	public Throwable getCause()
	{
		return _cause;
	}	
}
