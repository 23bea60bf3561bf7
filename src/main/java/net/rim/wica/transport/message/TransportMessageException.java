package net.rim.wica.transport.message;

/**
 * Thrown when a transport message cannot be built, parsed, bundled or debundled. The code tells
 * why: 0 a malformed message, 100 a message of another implementation in a bundle, 103 a bundle
 * of more messages than the common header can count.
 */
public class TransportMessageException extends Exception
{
    private int _code;

    /**
     * @param code the reason code
     */
    public TransportMessageException(int code)
    {
        super("Transport message error " + code);
        _code = code;
    }

    /**
     * @param code the reason code
     * @param cause the cause
     */
    public TransportMessageException(int code, Throwable cause)
    {
        super("Transport message error " + code, cause);
        _code = code;
    }

    /**
     * @return the reason code
     */
    public int getCode()
    {
        return _code;
    }
}
