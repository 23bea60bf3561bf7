/*
 * Thrown by ProxyString.parseRawString when a segment is neither DIRECT nor starts with PROXY or
 * SOCKS. The parameter is a message containing the whole rejected string, and the error code is
 * the PAC URL code.
 */
package net.rim.wica.ag.services.httpproxy;

import net.rim.wica.ag.base.error.ErrorCode;

/**
 *
 * Exception used when we received "DIRECT"/"AUTO" followed by a proxy string.
 *
 */
public class ProxyInvalidRuleDirectCombinationException extends ProxyConfigException
{
    /**
     * Constructor.
     *
     * @param rules The combination of proxy strings.
     */
    public ProxyInvalidRuleDirectCombinationException(int arrayIndex, String rules)
    {
        super(ErrorCode.ADMIN_PROXY_PACURL, arrayIndex, rules);
    }

}
