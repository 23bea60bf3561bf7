/*
 * Carries any failure from ApplicationConfigParser as a cause; its constructor is package-private,
 * so only code in the parser package can create one.
 */
package net.rim.wica.ag.services.connector.browserPush.parser;

import net.rim.wica.ag.base.exception.AGException;

/**
 * Exception wrapper thrown when the ApplicationConfigParser throws an exception.
 */
public class ApplicationConfigParserException extends AGException
{
    /** Constructor.
     */
    ApplicationConfigParserException(Throwable cause)
    {
        super(cause);
    }
}
