/*
 * Exposes the HTTP-side listener for SubscriptionEnd notifications as an eagerly created singleton
 * and binds it to the SubscriptionEndHandler singleton. It adds only two overrides to
 * NotificationBasicListener: which handler processes the notifications, and how an unexpected
 * internal failure is logged.
 */
package net.rim.wica.ag.services.connector.wse;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;

import org.apache.commons.logging.Log;

/**
 * SubscriptionEndListener is the servlet handler for incoming SubscriptionEnd
 * notification messages. 
 * 
 * The notifications are processed by <code>SubscriptionEndHandler</code>.
 */
public class SubscriptionEndListener extends NotificationBasicListener {
	private static final Log _logger = LogFactory.getLog(SubscriptionEndListener.class);

	/**
	 * Created when the class loads, so getInstance needs no locking, unlike the handler's lazy
	 * getInstance.
	 */
	private static final SubscriptionEndListener _instance = new SubscriptionEndListener();

	public static SubscriptionEndListener getInstance() {
		return _instance;
	}

	private SubscriptionEndListener() {
	}

	/**
	 * Logs unexpected listener internal error.
	 * 
	 * @see <code>net.rim.wica.ag.services.connector.wse.NotificationBasicListener</code>
	 */
	protected void logListenerInternalError(String remoteAddress, Throwable cause) {
		LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_WSE_NAME, ErrorCode.CONNECTOR_WSE_SUBS_END_PROCESSING_INTERNAL_ERROR);
		logMsg.addParm(ErrorCode.PARM_HOST, remoteAddress);
		logMsg.addException(cause);
		// Logged at error level together with the sender's address. The handler, by contrast, logs
		// its own failures as warnings.
		_logger.error(logMsg, cause);
	}

	/**
	 * 
	 * @see <code>net.rim.wica.ag.services.connector.wse.NotificationBasicListener</code>
	 */
	protected NotificationBasicHandler getHandeler() {
		return SubscriptionEndHandler.getInstance();
	}
}
