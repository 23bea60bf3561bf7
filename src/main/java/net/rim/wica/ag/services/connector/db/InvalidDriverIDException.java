/*
 * Configuration error for a driver ID, passing its error code, array index and parameter to
 * DBConnectorConfigException.
 */
package net.rim.wica.ag.services.connector.db;

import net.rim.wica.ag.base.error.ErrorCode;

public class InvalidDriverIDException extends DBConnectorConfigException
{
    public InvalidDriverIDException( ErrorCode errorCode, int arrayIndex, String param )
    {
        super( errorCode, arrayIndex, param );
    }
}
