/*
 * Stands in for the outside messaging library (net.rim.mustang), which cannot be had: a small
 * working replacement written from its callers in this project.
 */
package net.rim.mustang.messaging.util;

/**
 * Something whose outcome is reported exactly once: committed when it has been handled, rolled
 * back when it has to be offered again.
 */
public interface Committable
{
    /**
     * The item has been handled and is released.
     */
    void commit();

    /**
     * The item was not handled and is to be offered again.
     * 
     * @param t the cause, may be null
     */
    void rollback(Throwable t);
}
