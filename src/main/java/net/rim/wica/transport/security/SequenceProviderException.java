package net.rim.wica.transport.security;

/**
 * Signals that a sequence provider could not give or check a sequence number.
 */
public class SequenceProviderException extends Exception
{
    /**
     * @param message the detail message
     */
    public SequenceProviderException(String message)
    {
        super(message);
    }

    /**
     * @param cause the cause
     */
    public SequenceProviderException(Throwable cause)
    {
        super(cause);
    }
}
