/*
 * Marks DB connector failures at the application level, passing only an error code to its parent.
 */
package net.rim.wica.ag.services.connector.db;

import net.rim.wica.ag.base.error.ErrorCode;

/** An application-level exception raised by the DB connector
  *
  */
public class DBAppException extends DBConnectorException
{
    /** Constructor.
     */
    public DBAppException(ErrorCode errorCode)
    {
        super(errorCode);
    }
}
