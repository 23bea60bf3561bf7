/*
 * Serves wireless bundle downloads over HTTP. GET requests are passed with their request URI to
 * the handler, and the status, content and content type it returns are copied onto the HTTP
 * response. Other methods get 405 without reaching the handler, and any Throwable becomes 500. On
 * every path the status line is set and complete() is called once per request.
 */
package net.rim.wica.ag.services.provisioning.http;

import net.rim.firefly.http.HttpMethod;
import net.rim.firefly.http.HttpRequest;
import net.rim.firefly.http.HttpResponse;
import net.rim.firefly.http.HttpServlet;

public class WirelessBundleRetrievalListener implements HttpServlet {

    private WirelessBundleRetrievalHandler _handler;
    
    public WirelessBundleRetrievalListener(WirelessBundleRetrievalHandler handler) {
        _handler = handler;
    }

    public void receive(HttpRequest httpRequest, HttpResponse httpResponse) {
        WirelessBundleRetrievalStatus status;
        HttpMethod httpMethod = httpRequest.getMethod();
        String uriSpec = httpRequest.getRequestUri();
        
        try {
            if (httpMethod == HttpMethod.GET) {
                WirelessBundleRetrievalResponse response = _handler.getWirelessBundle(uriSpec);
                
                status = response.getStatus();
                byte[] content = response.getContent();
                String contentType = response.getContentType();
                
                // Body and content type are set only when present, so status-only responses such
                // as 404 go out with no body.
                if (content != null) {
                    httpResponse.setBody(content);
                }
                if (contentType != null) {
                    httpResponse.setContentType(contentType);
                }

            } else {
                status = WirelessBundleRetrievalStatus.METHOD_NOT_ALLOWED;
            }
        } catch (Throwable t) {
            logInternalError(t);
            status = WirelessBundleRetrievalStatus.INTERNAL_ERROR;
        }

        // These steps also run after a caught Throwable, so the response is completed on every
        // path.
        httpResponse.setStatusCode(status.getHttpStatusCode());
        httpResponse.setStatusDescription(status.getHttpStatusDescription());
        httpResponse.complete();
    }

    public void onError(Throwable t) {
    }

    private void logInternalError(Throwable t) {
        // printStackTrace writes to standard error, not to the application logger used by the
        // handler.
        t.printStackTrace();
    }
}
