/*
 * Thrown by ProxyString.parseRawString when a PROXY or SOCKS segment lacks a colon after its
 * prefix or has a non-integer port. The parameter holds a message with the full string.
 */
package net.rim.wica.ag.services.httpproxy;

import net.rim.wica.ag.base.error.ErrorCode;

/**
 *
 * Exception used when we received invalid Proxy String.
 *
 */
public class ProxyInvalidStringException extends ProxyConfigException
{
    /**
     * Constructor.
     *
     * @param param The parameter in error.
     */
    public ProxyInvalidStringException(int arrayIndex, String param)
    {
        super(ErrorCode.ADMIN_PROXY_PROXYSTRING, arrayIndex, param);
    }

}
