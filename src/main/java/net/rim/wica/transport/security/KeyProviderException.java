package net.rim.wica.transport.security;

/**
 * Signals that a key provider could not supply a key.
 */
public class KeyProviderException extends Exception
{
    /**
     * @param message the detail message
     */
    public KeyProviderException(String message)
    {
        super(message);
    }

    /**
     * @param cause the cause
     */
    public KeyProviderException(Throwable cause)
    {
        super(cause);
    }
}
