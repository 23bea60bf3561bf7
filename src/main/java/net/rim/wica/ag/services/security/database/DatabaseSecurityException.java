/*
 * Signals a failure in the database encryption or MAC operations, always carrying the
 * SECURITY_DB_SERVICE_ERROR code and optionally the underlying cause.
 */
package net.rim.wica.ag.services.security.database;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

public class DatabaseSecurityException
    extends AGException
{
    public DatabaseSecurityException()
    {
        super(ErrorCode.SECURITY_DB_SERVICE_ERROR);
    }

    public DatabaseSecurityException(Throwable cause)
    {
        super(ErrorCode.SECURITY_DB_SERVICE_ERROR, cause);
    }
}
