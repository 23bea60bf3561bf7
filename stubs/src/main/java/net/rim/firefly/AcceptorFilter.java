/*
 * Stand-in for the outside HTTP library's AcceptorFilter (net.rim.firefly, which can't be had):
 * lets a server drop a connection from a remote address before its request is handled.
 */
package net.rim.firefly;

import java.net.InetAddress;

/**
 * Decides, for each connection a server accepts, whether it is dropped.
 */
public interface AcceptorFilter
{
    /**
     * @param remoteAddress the address the connection comes from
     * @return true to drop the connection unanswered, false to handle it
     */
    boolean reject(InetAddress remoteAddress);
}
