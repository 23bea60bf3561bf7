/*
 * Servlet entry point for notifications posted by event sources: only POST is accepted, and the
 * request URI, body and remote host address are handed to the subclass's handler, whose
 * NotificationStatus becomes the HTTP status code and description. Subclasses choose the handler
 * and log failures that escape it. Both the rejected and the handled case end with
 * response.complete().
 */
package net.rim.wica.ag.services.connector.wse;

import net.rim.firefly.http.HttpMethod;
import net.rim.firefly.http.HttpRequest;
import net.rim.firefly.http.HttpResponse;
import net.rim.firefly.http.HttpServlet;
import net.rim.wica.ag.services.statistics.Stat;
import net.rim.wica.ag.services.statistics.StatisticsServiceFactory;

/**
 * HTTP servlet that accepts notifications posted by event sources and passes them
 * to a notification handler.
 */
public abstract class NotificationBasicListener implements HttpServlet {
    /**
     * @return notification handler object.
     */
    protected abstract NotificationBasicHandler getHandeler();

    /**
     * Log internal error in notification listener.
     *
     * @param remoteAddress
     *      Remote host address.
     * @param cause
     *      Error cause.
     */
    protected abstract void logListenerInternalError(String remoteAddress, Throwable cause);

    /**
     * Constructor.
     */
    protected NotificationBasicListener() {
    }

    /**
     * Overriden receive method.
     *
     * This does three things:
     *
     * 1) extracts the subscription Id from the URI
     *
     * 2) extracts the notification from the message
     *
     * 3) call the getHandeler
     */
    public void receive(HttpRequest request, HttpResponse response) {
        // Any other method gets 405 without reaching the handler or the statistics counter.
        if (request.getMethod() != HttpMethod.POST) {
            response.setStatusCode(405);
            response.setStatusDescription("Method Not Allowed");
        }
        else {
            String uriSpec = request.getRequestUri();
            byte[] data = request.getBody();
            String eventSourceHost = request.getRemoteAddress().getHostAddress();
            NotificationStatus ns;
            try {
                // getHandeler() is called per request, and the counter after it advances whenever
                // handle returns normally, including for rejected statuses.
                ns = getHandeler().handle(uriSpec, data, eventSourceHost);
                // Increment Received Push Messages statistics counter.
                StatisticsServiceFactory.createStatisticsService()
                                        .incrementCounter(Stat.NOTIFICATION_MSGS_COUNT);
            }
            catch (Throwable e) {
                // Catching Throwable keeps a failing notification from leaving the servlet; the
                // sender still gets a status through INTERNAL_ERROR.
                logListenerInternalError(request.getRemoteAddress().getHostAddress(), e);
                ns = NotificationStatus.INTERNAL_ERROR;
            }

            response.setStatusCode(ns.getHttpStatusCode());
            response.setStatusDescription(ns.getHttpStatusDescription());
        }

        // Placed after both branches so a 405 and a handled POST are completed alike.
        response.complete();
    }

    /**
     * Handle an error raised by HTTP.
     */
    public void onError(Throwable t) {
    }

} // End of NotificationBasicListener
// End of file.
