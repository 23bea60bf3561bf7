/*
 * Stands in for the outside messaging library (net.rim.mustang), which cannot be had: a small
 * working replacement written from its callers in this project.
 */
package net.rim.mustang.messaging.serial;

import java.util.List;

import net.rim.mustang.messaging.Destination;
import net.rim.mustang.messaging.Message;
import net.rim.mustang.queue.QueuePageElement;

/**
 * Moves pages of queued messages out of memory and back, so a long queue does not fill the heap.
 */
public interface SerialMessageSwapProvider
{
    /**
     * @return the number of messages in one page
     */
    int getSwapPageSize();

    /**
     * Writes one page of a destination's queue out of memory.
     */
    void swapOut(Destination destination, List<QueuePageElement<Message>> messages)
        throws SerialMessageSwapException;

    /**
     * Reads back the oldest page written for the destination into the list.
     */
    void swapIn(Destination destination, List<QueuePageElement<Message>> messages)
        throws SerialMessageSwapException;
}
