package net.rim.wica.transport.security;

/**
 * Signals a failure of a security provider operation.
 */
public class SecurityProviderException extends Exception
{
    /**
     * @param message the detail message
     */
    public SecurityProviderException(String message)
    {
        super(message);
    }

    /**
     * @param cause the cause
     */
    public SecurityProviderException(Throwable cause)
    {
        super(cause);
    }
}
