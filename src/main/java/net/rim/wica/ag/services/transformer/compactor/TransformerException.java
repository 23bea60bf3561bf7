/*
 * Common base for the compactor exceptions: it passes an ErrorCode, and optionally a cause,
 * straight to AGException, so subclasses choose the code and add their own log parameters by
 * overriding writeParamsToLogMessage.
 */
package net.rim.wica.ag.services.transformer.compactor;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

/**
 * Exception which defines errors in transformer modules.
 */
public class TransformerException extends AGException {
    /**
     * TransformerException constructor.
     * @param errorCode     error code
     */
    public TransformerException(ErrorCode errorCode) {
        super(errorCode);
    }

    /**
     * TransformerException constructor.
     * @param errorCode     the error code.
     * @param exception     the exception.
     */
    public TransformerException(ErrorCode errorCode, Throwable exception) {
        super(errorCode, exception);
    }
}
