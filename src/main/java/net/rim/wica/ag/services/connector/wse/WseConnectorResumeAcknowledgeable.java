/*
 * Completion callback for resume requests: success is ignored, and a nack is logged at error level
 * with the connector service name, the WSE resume error code and the throwable attached.
 */
package net.rim.wica.ag.services.connector.wse;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;

import org.apache.commons.logging.Log;

/**
 * This class is the acknowledgable for connector requests used to initiate the resume operation.
 */
public class WseConnectorResumeAcknowledgeable extends WseConnectorAcknowledgeable
{
  /**
   * Logger category is WseConnector, so resume failures are logged with the other connector
   * messages.
   */
  private static final Log _logger = LogFactory.getLog( WseConnector.class );

  public WseConnectorResumeAcknowledgeable()
  {
  }

  public void ack()
  {
    // This method is a no-op.
  }

  /**
   * Logging is the only effect of a failed resume; the subscriptions stay as they were.
   */
  public void nack( Throwable t )
  {
    LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_SERVICE_NAME,
        ErrorCode.CONNECTOR_WSE_RESUME_ERROR );

    logMsg.addException( t );

    _logger.error( logMsg, t );
  }
}
