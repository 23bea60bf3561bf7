/*
 * Reports automatic proxy settings combined with a proxy string for the entry at arrayIndex, using
 * the PAC URL error code and an empty parameter.
 */
package net.rim.wica.ag.services.httpproxy;

import net.rim.wica.ag.base.error.ErrorCode;

/**
 * Exception used when we received autoproxy and ProxyString.
 *
 */
public class ProxyInvalidRuleAUTOPACException extends ProxyConfigException
{
    /**
     * Constructor.
     *
     * @param arrayIndex The index of the property.
     */
    public ProxyInvalidRuleAUTOPACException(int arrayIndex)
    {
        super(ErrorCode.ADMIN_PROXY_PACURL, arrayIndex, "");
    }

}
