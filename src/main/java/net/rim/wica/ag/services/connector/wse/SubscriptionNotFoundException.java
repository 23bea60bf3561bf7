/*
 * Carries the identifiers of a WS-Eventing subscription that could not be found, always under
 * CONNECTOR_WSE_SUBSCRIPTION_NOT_FOUND, and writes them into a log message. The constructors fill
 * either the subscription id or the wiclet, device and device-side subscription ids.
 * writeParamsToLogMessage then adds whichever of these are set.
 */
package net.rim.wica.ag.services.connector.wse;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogMessage;

/**
 * Thrown when a WS-Eventing subscription cannot be found.
 */
public class SubscriptionNotFoundException extends AGException {
	private String _subscriptionId;
	// -1 marks an id that was not given
	private long _wicletId = -1L;
	private long _deviceId = -1L;
	private String _deviceSubscriptionId;
	
	public SubscriptionNotFoundException() {
		super(ErrorCode.CONNECTOR_WSE_SUBSCRIPTION_NOT_FOUND);
	}
	
	public SubscriptionNotFoundException(String subscriptionId) {
		super(ErrorCode.CONNECTOR_WSE_SUBSCRIPTION_NOT_FOUND);
		_subscriptionId = subscriptionId;
	}
	
	public SubscriptionNotFoundException(Throwable cause, String subscriptionId) {
		super(ErrorCode.CONNECTOR_WSE_SUBSCRIPTION_NOT_FOUND, cause);
		_subscriptionId = subscriptionId;
	}
	
	public SubscriptionNotFoundException(Throwable cause, long wicletId, long deviceId, String deviceSubscriptionId) {
		super(ErrorCode.CONNECTOR_WSE_SUBSCRIPTION_NOT_FOUND, cause);
		_wicletId = wicletId;
		_deviceId = deviceId;
		_deviceSubscriptionId = deviceSubscriptionId;
	}
	
	public SubscriptionNotFoundException(long wicletId, long deviceId, String deviceSubscriptionId) {
		super(ErrorCode.CONNECTOR_WSE_SUBSCRIPTION_NOT_FOUND);
		_wicletId = wicletId;
		_deviceId = deviceId;
		_deviceSubscriptionId = deviceSubscriptionId;
	}
	
	public SubscriptionNotFoundException(Throwable cause, long wicletId, long deviceId) {
		super(ErrorCode.CONNECTOR_WSE_SUBSCRIPTION_NOT_FOUND, cause);
		_wicletId = wicletId;
		_deviceId = deviceId;
	}
	
	/**
	 * Write the parameters to log message.
	 */
	public void writeParamsToLogMessage(LogMessage logMessage) {
		logMessage.addParm(ErrorCode.PARM_SUBSCR_ID, _subscriptionId);
		// Numeric ids are left out while they are still -1, so a genuine id of -1 would also be
		// dropped. For example, the exception built from wiclet id 5, device id 7 and device
		// subscription id abc adds a null subscription id, app id 5, device id 7 and device
		// subscription id abc. The string ids are added even when null.
		if (_wicletId != -1) {
			logMessage.addParm(ErrorCode.PARM_APP_ID, _wicletId);
		}
		if (_deviceId != -1) {
			logMessage.addParm(ErrorCode.PARM_DEVICE_ID, _deviceId);
		}
		logMessage.addParm(ErrorCode.PARM_DEVICE_SUBSCR_ID, _deviceSubscriptionId);
	}
}
