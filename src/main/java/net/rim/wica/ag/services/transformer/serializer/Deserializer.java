/*
 * Contract for turning raw bytes into an InternalMessage: one form fills a given message, one
 * builds a message for a wiclet instance, and one handles error payloads alongside an
 * ErrorMessage.
 */
package net.rim.wica.ag.services.transformer.serializer;

import net.rim.wica.ag.services.message.ErrorMessage;
import net.rim.wica.ag.services.message.InternalMessage;

/**
 * Implements logic to deserialize data.
 */
public interface Deserializer {
    public InternalMessage deserialize(byte[] data, InternalMessage internalMessage)
            throws DeserializationException;

    public InternalMessage deserialize(byte[] data,
	    long wicletInstance) throws DeserializationException;
    
    public InternalMessage deserializeError(byte[] data, ErrorMessage errorMessage, InternalMessage internalMessage)
    throws DeserializationException;
}
