/*
 * Stands in for the outside messaging library (net.rim.mustang), which cannot be had: a small
 * working replacement written from its callers in this project.
 */
package net.rim.mustang.messaging;

import net.rim.mustang.messaging.util.SerializationException;

/**
 * A message carried by a messaging system. Implementations keep a public no-arg constructor so
 * that a message can be rebuilt from its bytes.
 */
public interface Message
{
    /**
     * @return the message as bytes
     */
    byte[] serialize() throws SerializationException;

    /**
     * Fills this message from bytes made by serialize.
     */
    void deserialize(byte[] bytes) throws SerializationException;
}
