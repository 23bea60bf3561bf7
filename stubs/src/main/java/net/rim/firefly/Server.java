/*
 * Stand-in for the outside HTTP library's Server (net.rim.firefly, which can't be had): what the
 * plain and the secure HTTP servers have in common.
 */
package net.rim.firefly;

import java.io.IOException;

/**
 * A server listening on one port.
 */
public interface Server
{
    /**
     * Binds the port and starts answering requests.
     *
     * @param port the port to listen on, on all local addresses
     * @throws IOException if the port cannot be bound
     */
    void start(int port) throws IOException;

    /**
     * Closes the port, giving requests still being answered up to the timeout to complete.
     *
     * @param timeout the time to wait for open requests, in milliseconds
     * @throws IOException if the server cannot be stopped
     */
    void stop(long timeout) throws IOException;
}
