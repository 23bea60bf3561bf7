package net.rim.wica.transport.util;

/**
 * Thrown when data in a buffer or data stream cannot be read: the stream ends before the
 * element, or the bytes do not form a legal element.
 */
public class DataException extends Exception
{
    public DataException()
    {
        super();
    }

    /**
     * @param message the detail message
     */
    public DataException(String message)
    {
        super(message);
    }
}
