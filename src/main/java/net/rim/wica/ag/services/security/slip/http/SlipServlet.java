/*
 * Handles HTTP calls on the SLIP endpoint. A POST with a non-empty body is passed to the
 * SlipService, and its result is sent back with status 200. Any other request is refused with 400
 * before the service is touched. Any throwable raised while processing yields a 500 with no body,
 * plus a logged warning naming the caller's host. complete() is always called last, whichever
 * branch ran.
 */
package net.rim.wica.ag.services.security.slip.http;

import java.net.InetAddress;

import net.rim.firefly.http.HttpMethod;
import net.rim.firefly.http.HttpRequest;
import net.rim.firefly.http.HttpResponse;
import net.rim.firefly.http.HttpServlet;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.security.SecurityServiceFactory;
import net.rim.wica.ag.services.security.slip.SlipService;

import org.apache.commons.logging.Log;

/**
 *      SLIP servlet for HTTP listener.
 */
public class SlipServlet
    implements
        HttpServlet
{

    private static final Log LOGGER = LogFactory.getLog(SlipServlet.class);

    /**
     * Constructor.
     */
    public SlipServlet()
    {
    }


    /**
     * Process the SLIP request received from the client.
     */
    public void receive(HttpRequest httpRequest, HttpResponse httpResponse)
    {
        InetAddress remoteAddress = httpRequest.getRemoteAddress();
        HttpMethod httpMethod = httpRequest.getMethod();
        // May be null or empty; both cases are treated as an invalid request below.
        byte[] slipRequest = httpRequest.getBody();

        // All three conditions must hold; for example, a GET with a body or a POST with a
        // zero-length body goes to the 400 branch.
        if ((slipRequest != null) &&
            (slipRequest.length != 0) &&
            (httpMethod == HttpMethod.POST))
        {
            try
            {
                SecurityServiceFactory ssf = SecurityServiceFactory.getInstance();
                // The service is looked up on every request instead of being held by the servlet.
                SlipService slipService = ssf.createSlipService();
                byte[] slipResponse = slipService.processSlipInvocation(slipRequest);
                httpResponse.setStatusCode(200);
                httpResponse.setStatusDescription("Ok");
                httpResponse.setBody(slipResponse);
            }
            catch (Throwable t)
            {
                // Catching Throwable means runtime errors are also turned into a 500 rather than
                // escaping the servlet.
                httpResponse.setStatusCode(500);
                httpResponse.setStatusDescription("Internal Error");

                logSlipNegotiationError(t, remoteAddress);
            }
        }
        else
        {
            httpResponse.setStatusCode(400);
            httpResponse.setStatusDescription("Invalid Request");
        }

        // Runs on every path, including after a 400 or a 500, so the response is always finished.
        httpResponse.complete();
    }


    /**
     * Not used.
     */
    public void onError(Throwable t)
    {
        // no-op
    }

    private void logSlipNegotiationError(Throwable t, InetAddress remoteAddress)
    {
        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.SECURITY, ErrorCode.SECURITY_SLIP_NEGOTIATION_ERROR);

        // A null address only means the host parameters are left off the log message.
        if (remoteAddress != null)
        {
            // getHostName may perform a reverse lookup; the numeric address is then added as well,
            // under the same PARM_HOST key.
            logMsg.addParm(ErrorCode.PARM_HOST, remoteAddress.getHostName());
            logMsg.addParm(ErrorCode.PARM_HOST, remoteAddress.getHostAddress());
        }

        logMsg.addException(t);
        LOGGER.warn(logMsg, t);
    }
}
