/*
 * Signals that the DB connector could not get a database connection. The no-argument and
 * cause-only constructors default the code to CONNECTOR_DB_GET_CONNECTION_ERROR, while the others
 * take a code from the caller.
 */
package net.rim.wica.ag.services.connector.db;

import net.rim.wica.ag.base.error.ErrorCode;

/** An exception to indicate a failure to get a connection in the DB connector
  *
  */
public class DBConnectionException extends DBConnectorException
{
    /** Constructor.
     */
    public DBConnectionException()
    {
        super(ErrorCode.CONNECTOR_DB_GET_CONNECTION_ERROR);
    }
    public DBConnectionException(ErrorCode errorCode)
    {
        super(errorCode);
    }
    public DBConnectionException(ErrorCode errorCode, Throwable cause)
    {
        super(errorCode, cause);
    }
    public DBConnectionException(Throwable cause)
    {
        super(ErrorCode.CONNECTOR_DB_GET_CONNECTION_ERROR, cause);
    }    
}
