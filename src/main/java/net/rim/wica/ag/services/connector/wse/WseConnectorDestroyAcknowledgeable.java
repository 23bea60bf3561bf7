/*
 * Completion callback for destroy requests: success is ignored, and a nack is logged at error
 * level with the connector service name, the WSE destroy error code and the throwable attached.
 */
package net.rim.wica.ag.services.connector.wse;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;

import org.apache.commons.logging.Log;

/**
 * This class is the acknowledgable for connector requests used to initiate the destroy operation.
 */
public class WseConnectorDestroyAcknowledgeable extends WseConnectorAcknowledgeable
{
  /**
   * Logger category is WseConnector, not this class, so destroy failures are logged alongside the
   * other connector messages.
   */
  private static final Log _logger = LogFactory.getLog( WseConnector.class );

  public void ack()
  {
    // This method is a no-op.
  }

  /**
   * Nothing is retried or rethrown; logging is the only effect of a failed destroy.
   */
  public void nack( Throwable t )
  {
    LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_SERVICE_NAME,
        ErrorCode.CONNECTOR_WSE_DESTROY_ERROR );

    logMsg.addException( t );

    _logger.error( logMsg, t );
  }
}
