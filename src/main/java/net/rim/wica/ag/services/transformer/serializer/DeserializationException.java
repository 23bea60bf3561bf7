/*
 * Reports a deserialization failure; the cause-taking form always uses
 * SERIALIZER_DESERIALIZATION_ERROR, while the ErrorCode form lets subclasses such as
 * DeserializationIdException supply a more specific code with no cause.
 */
package net.rim.wica.ag.services.transformer.serializer;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

/**
 * Exception which defines errors in Deserializer modules.
 */
public class DeserializationException extends AGException {
    
    /**
     * DeserializationException constructor.
     */
    public DeserializationException(Throwable cause) {
        super(ErrorCode.SERIALIZER_DESERIALIZATION_ERROR, cause);
    }
    
    public DeserializationException(ErrorCode errorCode) {
        super(errorCode);
    }
}
