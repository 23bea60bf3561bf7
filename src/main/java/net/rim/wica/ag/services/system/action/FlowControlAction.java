/*
 * Applies a flow control state reported by a device to the message flow service. The wiclet id
 * arrives as an external, per-device id, so execute first maps it to the internal id through the
 * LifecycleService and then updates the state for that device and internal wiclet. Success is
 * logged at INFO and lifecycle or wiclet-lookup failures at WARN. Errors are never thrown to the
 * caller.
 */
package net.rim.wica.ag.services.system.action;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.application.WicletNotFoundException;
import net.rim.wica.ag.services.lifecycle.LifecycleException;
import net.rim.wica.ag.services.lifecycle.LifecycleService;
import net.rim.wica.ag.services.lifecycle.LifecycleServiceFactory;
import net.rim.wica.ag.services.lifecycle.LifecycleUtil;
import net.rim.wica.ag.services.mf.MessageFlowService;
import net.rim.wica.ag.services.mf.MessageFlowServiceFactory;

import org.apache.commons.logging.Log;

public class FlowControlAction extends IncomingSystemMessageAction {

  private static final Log LOGGER = LogFactory.getLog( FlowControlAction.class );
  
  /**
   * Unlike the device id checked by the base class, these two values are stored as given, and
   * execute unboxes both.
   */
  private Long _wicletId;
  private Integer _state;

  public FlowControlAction( Long deviceId, Long wicletId, Integer state ) 
    throws InvalidSystemMessageActionException {
    
    super( deviceId );
    _wicletId = wicletId;
    _state = state;
  }

  public void execute() {
    // Read once and reused both for the id mapping and for every log message.
    long deviceId = getDeviceId();

    // A message without a wiclet id or state cannot be applied, so it is ignored.
    if ( _wicletId == null || _state == null ) {
      return;
    }

    // Wiclet IDs received from the device are external IDs; they are mapped
    // to the internal wiclet IDs below.
    long externalWicletId = _wicletId.longValue();
    
    try {
      LifecycleService lifecycleService = LifecycleServiceFactory.createLifecycleService();
      // The mapping must happen first because the message flow service is keyed by the internal
      // wiclet id, not the id the device sent.
      long internalWicletId = lifecycleService.getWicletIDByExternalWicletID( deviceId, externalWicletId );
      
      MessageFlowService mfs = MessageFlowServiceFactory.createMessageFlowService();
      // Runs only if the mapping succeeded; a failed lookup skips the update entirely.
      mfs.updateMessageFlowControlState( deviceId, internalWicletId, _state.intValue() );

      // Logs the external id the device sent, not the internal one, so log entries match what the
      // device reported.
      logSyncedAppFlowControlState( deviceId, externalWicletId, _state );
    }
    catch ( LifecycleException e ) {
      // Failures are logged and swallowed, so execute returns normally and the flow control state
      // stays as it was.
      logSyncAppFlowControlStateFailure( deviceId, externalWicletId, _state, e );
    }
    catch ( WicletNotFoundException e ) {
      logSyncAppFlowControlStateFailure( deviceId, externalWicletId, _state, e );
    }
  }
  
  /**
   * Logs a INFO level message indicating that we synced an app's flow control
   * state with the server.
   * 
   * @param deviceId      The ID of the device.
   * @param wicletId      The ID of the app.
   * @param state         The flow control state.
   */
  private void logSyncedAppFlowControlState( long deviceId, long wicletId, Integer state ) {
    LogMessage logMsg = LogUtil.createLogMessage( 
        ErrorCode.SYSTEM_SERVICE_NAME, 
        ErrorCode.SYSTEM_FC_SYNCED_APP_FLOW_CONTROL_STATE );
    
    // The numeric device id is converted to its PIN for the log so the entry names the device the
    // way operators see it.
    logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN( deviceId ) );
    logMsg.addParm( ErrorCode.PARM_WICLET_ID, wicletId );
    logMsg.addParm( ErrorCode.PARM_FLOW_STATE, state );
    LOGGER.info( logMsg );
  }

  /**
   * Logs a WARNING level message indicating that we failed to sync an app's
   * flow control state with the server.
   * 
   * @param deviceId      The ID of the device.
   * @param wicletId      The ID of the app.
   * @param state         The flow control state.
   * @param t             The reason for the failure.
   */
  private void logSyncAppFlowControlStateFailure( long deviceId, long wicletId, Integer state, Throwable t ) {
    LogMessage logMsg = LogUtil.createLogMessage( 
        ErrorCode.SYSTEM_SERVICE_NAME, 
        ErrorCode.SYSTEM_FC_SYNC_APP_FLOW_CONTROL_STATE_FAILURE );
    
    logMsg.addParm( ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN( deviceId ) );
    logMsg.addParm( ErrorCode.PARM_WICLET_ID, wicletId );
    logMsg.addParm( ErrorCode.PARM_FLOW_STATE, state );
    logMsg.addException( t );
    // The exception is attached to the message and also passed to the logger, so the stack trace
    // is recorded.
    LOGGER.warn( logMsg, t );
  }
}
