/*
 * Stands in for the outside messaging library (net.rim.mustang), which cannot be had: a small
 * working replacement written from its callers in this project.
 */
package net.rim.mustang.messaging.serial;

/**
 * Thrown by a swap provider that cannot write or read a page of messages.
 */
public class SerialMessageSwapException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param cause the underlying failure
     */
    public SerialMessageSwapException(Throwable cause)
    {
        super(cause);
    }
}
