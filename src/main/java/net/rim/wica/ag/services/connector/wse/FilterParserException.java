/*
 * Wraps a failure from FilterParser's template substitution as an AGException, keeping the
 * original throwable as its cause.
 */
package net.rim.wica.ag.services.connector.wse;

import net.rim.wica.ag.base.exception.AGException;

/**
 * Filter parser exception.
 */
public class FilterParserException extends AGException {

    /**
     * Constructor.
     *
     * @param cause
     */
    public FilterParserException(Throwable cause) {
        super(cause);
    }

}

// End of file.
