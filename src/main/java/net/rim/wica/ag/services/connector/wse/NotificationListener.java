/*
 * Concrete listener tied to NotificationHandler: an eagerly created singleton that returns the
 * handler singleton for every request and logs failures that escape the handler at error level
 * with the remote host.
 */
package net.rim.wica.ag.services.connector.wse;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;

import org.apache.commons.logging.Log;

/**
 * Notification listener that passes received WSE notifications to the
 * notification handler.
 */
public class NotificationListener extends NotificationBasicListener {
    /** Logger object. */
    private static final Log _logger = LogFactory.getLog(NotificationListener.class);
    /** Singleton instance. */
    private static final NotificationListener _instance = new NotificationListener();

    /**
     * Returns the singleton instance.
     *
     * @return the singleton instance
     */
    public static NotificationListener getInstance() {
        // The instance is created during class initialization, so no locking is needed, unlike
        // NotificationHandler.getInstance().
        return _instance;
    }

    /**
     * Private constructor.
     */
    private NotificationListener() {
    }

    /**
     * Log internal error in notification listener.
     *
     * @param remoteAddress
     *      Remote host address.
     * @param cause
     *      Error cause.
     */
    protected void logListenerInternalError(String remoteAddress, Throwable cause) {
        // Uses error level, while the handler logs its own failures at warn; this path covers
        // throwables that escaped the handler.
        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.CONNECTOR_WSE_NAME,
                                                     ErrorCode.CONNECTOR_WSE_NOTIF_PROCESSING_INTERNAL_ERROR);
        logMsg.addParm(ErrorCode.PARM_HOST, remoteAddress);
        logMsg.addException(cause);
        _logger.error(logMsg, cause);
    }

    /**
     * @return notification handler object.
     */
    protected NotificationBasicHandler getHandeler() {
        // Returns the shared handler; its init must already have run or handling fails inside
        // doHandle.
        return NotificationHandler.getInstance();
    }

} // End of NotificationListener
// End of file.
