/*
 * Adapts incoming HTTP requests to the WebDavHandler. receive chooses a handler call by HTTP
 * method and copies any returned file content and metadata onto the response. It then always
 * writes the status line and completes the response. GET reads, PUT stores the request body,
 * DELETE removes, and MKCOL creates an entry with no content; any other method gets 405. Any
 * Throwable raised during dispatch is logged and turned into a 500, so every request is completed.
 */
package net.rim.wica.ag.application.repository.webdav;

import java.util.Date;

import net.rim.firefly.http.HttpMethod;
import net.rim.firefly.http.HttpRequest;
import net.rim.firefly.http.HttpResponse;
import net.rim.firefly.http.HttpServlet;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The WebDavListener implements a Firefly HttpServlet that listens
 * for HTTP requests from clients. The associated handler does most
 * of the work.
 * 
 * @see WebDavHandler
 */
public class WebDavListener implements HttpServlet
{
    //
    // ===========================================================================
    // Private Variables
    // ===========================================================================
    //
    private static final Log _logger = LogFactory.getLog(WebDavListener.class);
 
    /**
     * Shared by all requests that reach this servlet; the handler keeps no per-request state.
     */
    private WebDavHandler _handler;
    
    //
    // ===========================================================================
    // Constructor
    // ===========================================================================
    //
    
    public WebDavListener(WebDavHandler handler)
    {
        _handler = handler;
    }
    
    @Override
    public void receive(HttpRequest httpRequest, HttpResponse httpResponse)
    {
        HttpMethod httpMethod = httpRequest.getMethod();
        String uriSpec = httpRequest.getRequestUri();
        
        WebDavStatus status;
        
        try {
            if (httpMethod == HttpMethod.GET) {
                WebDavResponse response = _handler.getFile(uriSpec); 
                status = response.getStatus();
                
                byte[] content = response.getContent();
                // Only a GET that found the file carries content. Responses built from a status
                // alone have null content and get no body and no caching or ETag headers.
                if (content != null) {
                
                    httpResponse.setBody(content);
                    
                    httpResponse.setHeader("Pragma", "no-cache");
                    httpResponse.setHeader("Cache-Control", "no-cache");
                    httpResponse.setHeader("Content-Attributes", "RW");
                    
                    String contentHash = response.getContentHash();
                    // The content hash becomes a weak ETag; for example, a hash of abc123 is sent
                    // as W/"abc123".
                    httpResponse.setHeader("ETag", "W/\"" + contentHash + "\"");
                    
                    String contentType = response.getContentType();
                    if (contentType != null) {
                        httpResponse.setContentType(contentType);
                    }
                    
                    Date lastModified = response.getLastModified();
                    if (lastModified != null) {
                        // Last-Modified is sent only when the file had a creation date.
                        httpResponse.addHeader("Last-Modified", lastModified);
                    }
                }
            }
            else if (httpMethod == HttpMethod.PUT) {
                byte[] content = httpRequest.getBody();
                String contentType = httpRequest.getContentType();
                status = _handler.createFile(uriSpec, content, contentType);
            }
            else if (httpMethod == HttpMethod.DELETE) {
                status = _handler.deleteFile(uriSpec);
            }
            else if (httpMethod == HttpMethod.MKCOL) {
                // MKCOL reuses the one-argument createFile, which saves an entry with null content
                // and a null type.
                status = _handler.createFile(uriSpec);
            }
            else {
                status = WebDavStatus.METHOD_NOT_ALLOWED;
            }
        }
        catch (Throwable t) {
            logInternalError(t);
            status = WebDavStatus.INTERNAL_ERROR;
        }
        
        // These three calls run on every path, including the catch, so each request gets exactly
        // one status and one completion.
        httpResponse.setStatusCode(status.getHttpStatusCode());
        httpResponse.setStatusDescription(status.getHttpStatusDescription());
        httpResponse.complete();
    }
    
    public void onError(Throwable t)
    {
    }

    //
    // ===========================================================================
    // Private Methods
    // ===========================================================================
    //
    
    private void logInternalError(Throwable t) 
    {
        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.REPOSITORY_NAME, 
            ErrorCode.REPOSITORY_WEBDAV_LISTENER_INTERNAL_ERROR);
        
        logMsg.addException(t);
        _logger.warn(logMsg, t);
    }
}
