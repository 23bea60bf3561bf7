/*
 * Signals a failure to access the stored proxy configuration, always with the database error code
 * and an empty parameter string.
 */
package net.rim.wica.ag.services.httpproxy;

import net.rim.wica.ag.base.error.ErrorCode;

/**
 *
 * Exception used when we couldn't access the data base.
 *
 */
public class ProxyDBAccessException extends ProxyConfigException
{
    /**
     * Constructor.
     *
     * @param t The throwable.
     */
    public ProxyDBAccessException(Throwable t)
    {
        // -1 marks that no particular entry index is known.
        super(ErrorCode.ADMIN_PROXY_DB_ERROR, -1, "", t);
    }

    /**
     * Constructor.
     *
     * @param t The throwable.
     */
    public ProxyDBAccessException(int arrayIndex, Throwable t)
    {
        super(ErrorCode.ADMIN_PROXY_DB_ERROR, arrayIndex, "", t);
    }

}
