/*
 * A ConnectorException subtype built from an error code and an optional cause, both passed
 * straight to the superclass.
 */
package net.rim.wica.ag.services.connector.db;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.services.connector.ConnectorException;

public class DBConnectorException extends ConnectorException
{

  public DBConnectorException(ErrorCode errorCode)
  {
    super(errorCode);
  }

  public DBConnectorException(ErrorCode errorCode, Throwable cause)
  {
    super(errorCode, cause);
  }
}
