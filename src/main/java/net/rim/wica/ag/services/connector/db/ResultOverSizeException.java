/*
 * Thrown when a LOB or byte value fails the message size check, always with
 * CONNECTOR_DB_RESULT_OVER_SIZE.
 */
package net.rim.wica.ag.services.connector.db;

import net.rim.wica.ag.base.error.ErrorCode;

public class ResultOverSizeException extends DBConnectorException
{
    public ResultOverSizeException()
    {
        super( ErrorCode.CONNECTOR_DB_RESULT_OVER_SIZE );
    }
}
