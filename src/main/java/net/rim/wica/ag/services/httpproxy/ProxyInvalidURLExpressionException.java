/*
 * Reports a URL expression that failed regex syntax checks for the entry at arrayIndex, keeping
 * the offending expression as the parameter.
 */
package net.rim.wica.ag.services.httpproxy;

import net.rim.wica.ag.base.error.ErrorCode;

/**
 *
 * Exception used when we received invalid URL expression.
 *
 */
public class ProxyInvalidURLExpressionException extends ProxyConfigException
{
    /**
     * Constructor.
     *
     * @param regex The regex expression.
     */
    public ProxyInvalidURLExpressionException(int arrayIndex, String regex)
    {
        super(ErrorCode.ADMIN_PROXY_REGEX_SYNTAX, arrayIndex, regex);
    }

}
