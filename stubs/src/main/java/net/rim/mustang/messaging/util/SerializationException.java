/*
 * Stands in for the outside messaging library (net.rim.mustang), which cannot be had: a small
 * working replacement written from its callers in this project.
 */
package net.rim.mustang.messaging.util;

/**
 * Thrown when a message or destination cannot be turned into bytes or rebuilt from them.
 */
public class SerializationException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param cause the underlying failure
     */
    public SerializationException(Throwable cause)
    {
        super(cause);
    }
}
