/*
 * Stands in for the outside messaging library (net.rim.mustang), which cannot be had: a small
 * working replacement written from its callers in this project.
 */
package net.rim.mustang.messaging;

import java.util.List;

import net.rim.mustang.messaging.util.SerializationException;

/**
 * Where messages go. A messaging system keeps one queue per destination (equals and hashCode
 * decide which) and hands it the queued messages, oldest first, one batch at a time. The
 * destination commits or rolls back each message of the batch; a rolled back message is offered
 * again once the whole batch is settled. Implementations keep a public no-arg constructor so that
 * a destination can be rebuilt from its bytes.
 */
public interface Destination
{
    /**
     * Receives a batch of messages, oldest first.
     */
    void receive(List<CommittableMessage> messages);

    /**
     * @return the value that places the destination on a cluster node
     */
    Object getDistributionCriteria();

    /**
     * @return the destination as bytes
     */
    byte[] serialize() throws SerializationException;

    /**
     * Fills this destination from bytes made by serialize.
     */
    void deserialize(byte[] bytes) throws SerializationException;
}
