/*
 * Decides, for each connection accepted on a notification transport, whether to drop it by testing
 * the remote host against the filter service's notification filter. A match on any of the host's
 * three textual forms rejects the connection, and a failure during the check also rejects it after
 * logging.
 */
package net.rim.wica.ag.services.listener;

import java.net.InetAddress;

import javax.management.NotificationFilter;

import net.rim.firefly.AcceptorFilter;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.filter.FilterService;
import net.rim.wica.ag.services.filter.FilterServiceFactory;
import net.rim.wica.ag.services.filter.FilterType;

import org.apache.commons.logging.Log;

/**
 * Filters incoming connections to the notification listeners by checking the remote host against the
 * notification filter of the filter service.
 */
public class NotificationListenerFilter implements AcceptorFilter {

    private static final Log LOGGER = LogFactory.getLog(NotificationListenerFilter.class);

    /** 
     * @see net.rim.firefly.AcceptorFilter#reject(java.net.InetAddress)
     */
    public boolean reject(InetAddress remoteAddress) {
        // Starts as true, so an exception anywhere in the check leaves the connection rejected.
        boolean reject = true;

        try {
            // The canonical name and host name may each require a reverse DNS lookup; the numeric
            // address needs none.
            String remoteCanonicalHostName = remoteAddress.getCanonicalHostName();
            String remoteHostName = remoteAddress.getHostName();
            String remoteHostAddress = remoteAddress.getHostAddress();

            FilterService filterService = FilterServiceFactory.createFilterService();
            // Evaluation stops at the first form that matches; if the filter matches the numeric
            // address but neither name, the third test alone returns true and the connection is
            // rejected.
            reject = filterService.match(FilterType.NOTIFICATION_FILTER, remoteCanonicalHostName)
                    || filterService.match(FilterType.NOTIFICATION_FILTER, remoteHostName)
                    || filterService.match(FilterType.NOTIFICATION_FILTER, remoteHostAddress);
        } catch (Exception e) {
            // Only the host name is logged; reject was never reassigned, so the connection is
            // still refused.
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.LISTENER_SERVICE_NAME,
                    ErrorCode.LISTENER_SERVICE_NOTIFICATION_FILTER_ERROR);
            logMsg.addParm(ErrorCode.PARM_HOST, remoteAddress.getHostName());
            LOGGER.error(logMsg.toString(), e);
        }

        return reject;
    }
}
