/*
 * Reports an invalid user or password for the entry at arrayIndex, keeping the offending parameter
 * under the user/password error code.
 */
package net.rim.wica.ag.services.httpproxy;

import net.rim.wica.ag.base.error.ErrorCode;

/**
 * Exception used when we failed to set the account and password.
 *
 */
public class ProxyInvalidAcctPwdException extends ProxyConfigException
{
    /**
     * Constructor.
     *
     * @param param The parameter in error.
     */
    public ProxyInvalidAcctPwdException(int arrayIndex, String param)
    {
        super(ErrorCode.ADMIN_PROXY_USER_PASSWORD, arrayIndex, param);
    }

}
