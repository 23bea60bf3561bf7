/*
 * Thrown by the database connector for an unsupported type, always carrying the same fixed error
 * code.
 */
package net.rim.wica.ag.services.connector.db;

import net.rim.wica.ag.base.error.ErrorCode;

public class UnSupportedTypeException extends DBConnectorException
{

    public UnSupportedTypeException()
    {
        super(ErrorCode.CONNECTOR_DB_UNSUPPORTED_TYPE);
    }

}
