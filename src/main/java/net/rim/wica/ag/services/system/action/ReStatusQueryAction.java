/*
 * Asks one device's RE to report its wiclet status. The constructor stores only the device ID, and
 * execute() passes this action to a new ReStatusQueryHandler. An InvalidSystemMessageException is
 * logged under "RE Status Query" and swallowed, so that failure is not reported to the caller.
 */
package net.rim.wica.ag.services.system.action;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.connector.system.InvalidSystemMessageException;
import net.rim.wica.ag.services.connector.system.ReStatusQueryHandler;
import net.rim.wica.ag.services.connector.system.SystemMessagePushHandler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An object defining a system action that allows the Administrator to
 * request status from the RE
 * 
 */
public class ReStatusQueryAction extends OutgoingSystemMessageAction {

  private static Log _logger = LogFactory.getLog( ReStatusQueryAction.class );
  
  // The device to query for its status
  private long _deviceId;
  
  // Constructor that sets the device ID 
  public ReStatusQueryAction( long deviceId ) {
    _deviceId   = deviceId;
  }

  /** 
   * To execute the system action to trigger sending of 
   * a wiclet status message from the RE
   */
  public void execute() {
    // A new handler per call means each execute() sends a separate query.
    SystemMessagePushHandler handler = new ReStatusQueryHandler();
    try {
      handler.push( _deviceId, this );
    } catch ( InvalidSystemMessageException e ) {
      LogMessage logMsg = LogUtil.createLogMessage(
          ErrorCode.CONNECTOR_SYSTEM_SERVICE_NAME, 
          ErrorCode.CONNECTOR_SYSTEM_INVALID_SYSTEM_MESSAGE );
      logMsg.addParm( ErrorCode.PARM_MSG_TYPE, "RE Status Query" );
      logMsg.addException( e );
      _logger.error( logMsg, e );
    }
  }
}
