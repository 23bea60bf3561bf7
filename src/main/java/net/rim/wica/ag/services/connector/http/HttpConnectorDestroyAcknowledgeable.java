/*
 * Acknowledgement used when tearing down an HTTP principal: success does nothing, and failure is
 * logged as an error with the exception attached.
 */
package net.rim.wica.ag.services.connector.http;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;

import org.apache.commons.logging.Log;

public class HttpConnectorDestroyAcknowledgeable extends HttpConnectorAcknowledgeable
{

    /**
     * The logger is keyed to HttpConnector, so these entries appear under the connector's log
     * category.
     */
    private static final Log _logger = LogFactory.getLog(HttpConnector.class);

    public void ack()
    {

    }

    public void nack(Throwable t)
    {
        // The message uses the connector service name and the HTTP destroy error code; the
        // throwable is added to the message and also passed to the logger.
        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_SERVICE_NAME, ErrorCode.CONNECTOR_HTTP_DESTROY_ERROR);
          
        logMsg.addException(t);
        _logger.error(logMsg, t);
    
    }

}
