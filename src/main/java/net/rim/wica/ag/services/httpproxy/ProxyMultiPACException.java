/*
 * Reports that more than one PAC or automatic setting was given for the entry at arrayIndex, under
 * the PAC/auto error code.
 */
package net.rim.wica.ag.services.httpproxy;

import net.rim.wica.ag.base.error.ErrorCode;

/**
 *
 * Exception used when we received multiple PAC files.
 *
 */
public class ProxyMultiPACException extends ProxyConfigException
{
    /**
     * Constructor.
     */
    public ProxyMultiPACException(int arrayIndex)
    {
        super(ErrorCode.ADMIN_PROXY_PAC_AUTO, arrayIndex, "");
    }

}
