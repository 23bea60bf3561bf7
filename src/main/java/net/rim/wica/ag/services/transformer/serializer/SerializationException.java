/*
 * Reports a serialization failure, always under SERIALIZER_SERIALIZATION_ERROR and always wrapping
 * the causing Throwable.
 */
package net.rim.wica.ag.services.transformer.serializer;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

/**
 * Exception which defines errors in Serializer modules.
 */
public class SerializationException extends AGException {
    /**
     * SerializationException constructor.
     */
	public SerializationException(Throwable cause) {
		super(ErrorCode.SERIALIZER_SERIALIZATION_ERROR, cause);
	}
}
