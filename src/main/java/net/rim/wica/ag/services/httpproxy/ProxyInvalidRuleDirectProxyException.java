/*
 * Thrown by ProxyString.parseRawString when DIRECT is not the first segment or a proxy follows it,
 * as in "PROXY a:80;DIRECT" or "DIRECT;PROXY a:80". The full rule string is kept as the parameter.
 */
package net.rim.wica.ag.services.httpproxy;

import net.rim.wica.ag.base.error.ErrorCode;

/**
 *
 * Exception uses when we received "DIRECT" therefore there should be no other
 * proxies defined.
 *
 */
public class ProxyInvalidRuleDirectProxyException extends ProxyConfigException
{
    /**
     * Constructor.
     *
     * @param arrayIndex The index of the property
     * @param rules      The rules.
     */
    public ProxyInvalidRuleDirectProxyException(int arrayIndex, String rules)
    {
        super(ErrorCode.ADMIN_PROXY_PACURL, arrayIndex, rules);
    }

}
