/*
 * Configuration error for a driver path, passing its error code, array index and parameter to
 * DBConnectorConfigException.
 */
package net.rim.wica.ag.services.connector.db;

import net.rim.wica.ag.base.error.ErrorCode;

public class InvalidDriverPathException extends DBConnectorConfigException
{
    public InvalidDriverPathException( ErrorCode errorCode, int arrayIndex, String param )
    {
        super( errorCode, arrayIndex, param );
    }
}
