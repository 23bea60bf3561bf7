/*
 * Contract for converting an InternalMessage into its serialized byte form.
 */
package net.rim.wica.ag.services.transformer.serializer;

import net.rim.wica.ag.services.message.InternalMessage;

/**
 * Defines a serializer contract.
 */
public interface Serializer {
    public byte[] serialize(InternalMessage message) throws SerializationException;
}
