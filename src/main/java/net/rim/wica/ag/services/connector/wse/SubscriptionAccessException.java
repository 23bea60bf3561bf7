/*
 * Exception that carries the fixed subscription-access error code plus whichever subscription,
 * application and device identifiers the thrower supplied, and writes only the ones it has into a
 * log message.
 */
package net.rim.wica.ag.services.connector.wse;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogMessage;

public class SubscriptionAccessException extends AGException {
	private String _subscriptionId;
	/**
	 * -1 marks an unset id, and writeParamsToLogMessage skips ids equal to -1, so a real id of -1
	 * would not be logged.
	 */
	private long   _wicletId = -1L;
	private long   _deviceId = -1L;
	private String _deviceSubscriptionId;

	public SubscriptionAccessException() {
		super(ErrorCode.CONNECTOR_WSE_SUBSCRIPTION_ACCESS_ERROR);
	}

	public SubscriptionAccessException(String subscriptionId) {
		super(ErrorCode.CONNECTOR_WSE_SUBSCRIPTION_ACCESS_ERROR);
		_subscriptionId = subscriptionId;
	}

	public SubscriptionAccessException(Throwable cause, String subscriptionId) {
		super(ErrorCode.CONNECTOR_WSE_SUBSCRIPTION_ACCESS_ERROR, cause);
		_subscriptionId = subscriptionId;
	}

	public SubscriptionAccessException(Throwable cause) {
		super(ErrorCode.CONNECTOR_WSE_SUBSCRIPTION_ACCESS_ERROR, cause);
	}

	/**
	 * Fills the wiclet, device and device subscription ids, but leaves _subscriptionId null.
	 */
	public SubscriptionAccessException(Throwable cause, long wicletId, long deviceId, String deviceSubscriptionId) {
		super(ErrorCode.CONNECTOR_WSE_SUBSCRIPTION_ACCESS_ERROR, cause);
		_wicletId              = wicletId;
		_deviceId              = deviceId;
		_deviceSubscriptionId  = deviceSubscriptionId;
	}

	public SubscriptionAccessException(Throwable cause, long wicletId, long deviceId) {
		super(ErrorCode.CONNECTOR_WSE_SUBSCRIPTION_ACCESS_ERROR, cause);

		_wicletId              = wicletId;
		_deviceId              = deviceId;
	}

	@Override
	public void writeParamsToLogMessage(LogMessage logMessage) {
		if (_subscriptionId != null) {
			logMessage.addParm(ErrorCode.PARM_SUBSCR_ID, _subscriptionId);
		}
		if (_wicletId != -1) {
			logMessage.addParm(ErrorCode.PARM_APP_ID, _wicletId);
		}
		if (_deviceId != -1) {
			logMessage.addParm(ErrorCode.PARM_DEVICE_ID, _deviceId);
		}
		if (_deviceSubscriptionId != null) {
			logMessage.addParm(ErrorCode.PARM_DEVICE_SUBSCR_ID, _deviceSubscriptionId);
		}
	}
}
