/*
 * Receives push and broadcast requests over HTTP and hands POST requests to a PushHandler, along
 * with the body, the content type and the sender's IP address. It then writes back the HTTP status
 * carried by the resulting PushStatus. Non-POST requests get 405 without reaching the handler, and
 * any Throwable from the handler becomes a 500 response.
 */
package net.rim.wica.ag.services.connector.push;

import net.rim.firefly.http.HttpMethod;
import net.rim.firefly.http.HttpRequest;
import net.rim.firefly.http.HttpResponse;
import net.rim.firefly.http.HttpServlet;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.statistics.Stat;
import net.rim.wica.ag.services.statistics.StatisticsServiceFactory;

import org.apache.commons.logging.Log;

/**
 * This class is an HttpServlet that listens for incoming push and broadcast requests and
 * passes them to the {@link PushHandler} for processing.
 */
public class PushListener implements HttpServlet {

    private Log _logger;
    private PushHandler _pushHandler;

    public PushListener( PushHandler pushHandler ) {
        _logger = LogFactory.getLog( PushListener.class );
        _pushHandler = pushHandler;
    }

    /**
     * Processes both push and broadcast HTTP requests. Only POST is accepted.
     * The body of the request may contain content in any media type.
     */
    @Override
    public void receive( HttpRequest httpRequest, HttpResponse httpResponse ) {
        boolean isPost = httpRequest.getMethod() == HttpMethod.POST;

        if( !isPost ) {
            httpResponse.setStatusCode( 405 );
            httpResponse.setStatusDescription( "Method Not Allowed" );
        } else {
            String uriSpec = httpRequest.getRequestUri();
            byte[] data = httpRequest.getBody();
            String contentType = httpRequest.getContentType();
            // The initiator is the sender's IP address in text form; PushHandler's traffic control
            // decides on that value.
            String pushInitiatorHost = httpRequest.getRemoteAddress().getHostAddress();
            PushStatus ps;

            try {
                ps = _pushHandler.handle( uriSpec, data, contentType, pushInitiatorHost );
                // The counter is incremented only when handle returns, whatever status it
                // returned; a throw skips it.
                StatisticsServiceFactory.createStatisticsService().incrementCounter( Stat.NOTIFICATION_MSGS_COUNT );
            }catch( Throwable t ) {
                // Catching Throwable ensures that a status is always set and that complete() still
                // runs.
                ps = PushStatus.INTERNAL_ERROR;
                logInternalError( uriSpec, t );
            }

            httpResponse.setStatusCode( ps.getHttpStatusCode() );
            httpResponse.setStatusDescription( ps.getHttpStatusDescription() );
        }
        // Runs on every path, including the 405 one, so each request gets exactly one completed
        // response.
        httpResponse.complete();
    }

    public void onError( Throwable throwable ) {
    }

    private void logInternalError( String uri, Throwable t ) {
        LogMessage logMsg = LogUtil.createLogMessage( ErrorCode.CONNECTOR_PUSH_NAME,
                ErrorCode.CONNECTOR_PUSH_INTERNAL_ERROR );

        logMsg.addParm( ErrorCode.PARM_URI, uri );
        logMsg.addException( t );
        _logger.warn( logMsg, t );
    }
}
