package net.rim.wica.transport.security;

/**
 * Signals that a secure message could not be built, secured, verified or read.
 */
public class SecureMessageException extends Exception
{
    /**
     * @param message the detail message
     */
    public SecureMessageException(String message)
    {
        super(message);
    }

    /**
     * @param cause the cause
     */
    public SecureMessageException(Throwable cause)
    {
        super(cause);
    }
}
