/*
 * Stands in for the outside messaging library (net.rim.mustang), which cannot be had: a small
 * working replacement written from its callers in this project.
 */
package net.rim.mustang.messaging;

import net.rim.mustang.messaging.util.Committable;

/**
 * A message together with the outcome its holder reports for it.
 */
public abstract class CommittableMessage implements Committable
{
    private final Message _message;

    /**
     * @param message the message carried
     */
    public CommittableMessage(Message message)
    {
        _message = message;
    }

    /**
     * @return the message carried
     */
    public Message getMessage()
    {
        return _message;
    }
}
