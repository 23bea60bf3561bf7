/*
 * Stands in for the outside messaging library (net.rim.mustang), which cannot be had: a small
 * working replacement written from its callers in this project.
 */
package net.rim.mustang.messaging.serial;

/**
 * Thrown by a persistence provider that cannot store or load messages.
 */
public class SerialMessagePersistenceException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param cause the underlying failure
     */
    public SerialMessagePersistenceException(Throwable cause)
    {
        super(cause);
    }
}
