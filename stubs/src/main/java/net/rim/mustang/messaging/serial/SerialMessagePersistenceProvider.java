/*
 * Stands in for the outside messaging library (net.rim.mustang), which cannot be had: a small
 * working replacement written from its callers in this project.
 */
package net.rim.mustang.messaging.serial;

import java.util.List;

import net.rim.mustang.messaging.Destination;
import net.rim.mustang.messaging.Message;

/**
 * Keeps the messages a messaging system still holds when it is destroyed, and gives them back
 * when the system next serves the same destination.
 */
public interface SerialMessagePersistenceProvider
{
    /**
     * Stores the messages of a destination, oldest first.
     */
    void store(Destination destination, List<Message> messages)
        throws SerialMessagePersistenceException;

    /**
     * Adds the stored messages of a destination to the list, oldest first, and forgets them.
     */
    void load(Destination destination, List<Message> messages)
        throws SerialMessagePersistenceException;
}
