/*
 * Describes a policy push to one device. The constructor stores the device ID with one
 * ClientAdminPolicy and two WicletAdminPolicy objects. Nothing is sent until execute() passes the
 * whole action, with its getters, to a new PushPolicyHandler. An InvalidSystemMessageException
 * from that push is logged under the message type "Push Policy" and not rethrown, so the caller
 * sees a normal return either way.
 */
package net.rim.wica.ag.services.system.action;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.admin.ClientAdminPolicy;
import net.rim.wica.ag.services.admin.WicletAdminPolicy;
import net.rim.wica.ag.services.connector.system.InvalidSystemMessageException;
import net.rim.wica.ag.services.connector.system.PushPolicyHandler;
import net.rim.wica.ag.services.connector.system.SystemMessagePushHandler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An object defining a system action for sending AG and WAP 
 * policies to a DE.
 * 
 */
public class PushPolicyAction extends OutgoingSystemMessageAction {

  private static Log _logger = LogFactory.getLog( PushPolicyAction.class );

  // The device ID
  private long _deviceId;
  
  // The CAP to send with the system message
  private ClientAdminPolicy _cap;

  // The WAP for a trusted wiclet
  private WicletAdminPolicy _trustedWap;
  
  // The WAP for a non-trusted wiclet
  private WicletAdminPolicy _unTrustedWap;
  
  /**
   * Arguments are stored as given, with no null checks. tWap is returned by getTrustedWAP() and
   * uWap by getUnTrustedWAP(), so swapping the two arguments swaps what the handler can read.
   */
  public PushPolicyAction( long deviceId, ClientAdminPolicy cap, 
      WicletAdminPolicy tWap, WicletAdminPolicy uWap ) {
    _deviceId = deviceId;
    _cap = cap;
    _trustedWap = tWap;
    _unTrustedWap = uWap;
  }

  public ClientAdminPolicy getCAP() {
    return _cap;
  }

  public WicletAdminPolicy getTrustedWAP() {
    return _trustedWap;
  }

  public WicletAdminPolicy getUnTrustedWAP() {
    return _unTrustedWap;
  }
  
  /**
   * To send a push policy system message to the device
   */
  public void execute() {
    // A fresh handler is created on every call, so calling execute() twice pushes the policies
    // twice.
    SystemMessagePushHandler handler = new PushPolicyHandler();
    try {
      handler.push( _deviceId, this );
    } catch ( InvalidSystemMessageException e ) {
      LogMessage logMsg = LogUtil.createLogMessage(
          ErrorCode.CONNECTOR_SYSTEM_SERVICE_NAME, 
          ErrorCode.CONNECTOR_SYSTEM_INVALID_SYSTEM_MESSAGE );
      logMsg.addParm( ErrorCode.PARM_MSG_TYPE, "Push Policy" );
      logMsg.addException( e );
      _logger.error( logMsg, e );
    }     
  }
}
