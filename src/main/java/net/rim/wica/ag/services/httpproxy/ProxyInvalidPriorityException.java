/*
 * Reports an invalid priority for the entry at arrayIndex, keeping the rejected value as the
 * parameter under the priority error code.
 */
package net.rim.wica.ag.services.httpproxy;

import net.rim.wica.ag.base.error.ErrorCode;

/**
 *
 * Exception used when we received invalid priority.
 *
 */
public class ProxyInvalidPriorityException extends ProxyConfigException
{
    /**
     * Constructor.
     *
     * @param param The parameter in error.
     */
    public ProxyInvalidPriorityException(int arrayIndex, String param)
    {
        super(ErrorCode.ADMIN_PROXY_PRIORITY, arrayIndex, param);
    }

}
