/*
 * Describes a request telling one device to quarantine or release a single wiclet. The constructor
 * fixes the device ID, the wiclet ID and the flag. execute() then hands this action to a new
 * PushQuarantineHandler, which can read the wiclet ID and the flag through getWicletId() and
 * isQuarantine(). An InvalidSystemMessageException is logged under "Push Quarantine" and not
 * rethrown, so execute() returns normally even when nothing was sent.
 */
package net.rim.wica.ag.services.system.action;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.connector.system.InvalidSystemMessageException;
import net.rim.wica.ag.services.connector.system.PushQuarantineHandler;
import net.rim.wica.ag.services.connector.system.SystemMessagePushHandler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An object defining a system action for sending a quarantine
 * request for a wiclet to a DE
 * 
 */
public class PushQuarantineAction extends OutgoingSystemMessageAction {

  private static Log _logger = LogFactory.getLog( PushQuarantineAction.class );
  
  // The device to send the quarantine request to
  private long _deviceId;
  
  // The wiclet's ID
  private long _wicletId;
  
  // True if the wiclet should be quarantined; False if the wiclet should be
  // un-quarantined.
  private boolean _quarantine; 
  
  // Constructor that sets the device ID, the wicletId and the quarantine flag
  // to be sent via systemMessage
  public PushQuarantineAction( long deviceId, long wicletId, boolean quarantine ) {
    _deviceId   = deviceId;
    _wicletId   = wicletId;
    _quarantine = quarantine;
  }

  /** 
   * To execute the system action to send a quarantine request
   * for the wiclet to a device
   */
  public void execute() {
    // Each execute() builds its own handler and sends again, so two calls issue two requests.
    SystemMessagePushHandler handler = new PushQuarantineHandler();
    try {
      handler.push( _deviceId, this );
    } catch ( InvalidSystemMessageException e ) {
      LogMessage logMsg = LogUtil.createLogMessage(
          ErrorCode.CONNECTOR_SYSTEM_SERVICE_NAME, 
          ErrorCode.CONNECTOR_SYSTEM_INVALID_SYSTEM_MESSAGE );
      logMsg.addParm( ErrorCode.PARM_MSG_TYPE, "Push Quarantine" );
      logMsg.addException( e );
      _logger.error( logMsg, e );
    }
  }

  /**
   * Returns the wiclet ID given to the constructor; it is separate from _deviceId, which only
   * chooses the recipient.
   */
  public long getWicletId() {
  	return _wicletId;
  }

  public boolean isQuarantine() {
  	return _quarantine;
  }
}
