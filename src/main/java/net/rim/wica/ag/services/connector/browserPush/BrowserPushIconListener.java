/*
 * Serves bundled browser push icons over HTTP GET at the URLs built by
 * BrowserPushConnectorMapping.createIconURL. It splits the request URI into icon identifier,
 * application URI and version, and looks up the deployed application's connector mapping. It then
 * returns the stored Base64 image decoded to bytes, with a content type taken from the icon file's
 * extension. Any failure along the way becomes a 500 response, and every path ends with
 * complete().
 */
package net.rim.wica.ag.services.connector.browserPush;

import net.rim.firefly.http.HttpMethod;
import net.rim.firefly.http.HttpRequest;
import net.rim.firefly.http.HttpResponse;
import net.rim.firefly.http.HttpServlet;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.util.Base64;
import net.rim.wica.ag.services.application.ApplicationService;
import net.rim.wica.ag.services.application.ApplicationServiceFactory;
import net.rim.wica.ag.services.application.OperationMapping;
import net.rim.wica.ag.services.application.Wiclet;

import org.apache.commons.logging.Log;

public class BrowserPushIconListener implements HttpServlet
{
    private static final Log _logger = LogFactory.getLog(BrowserPushIconListener.class);

    // ====================================================================
    // Public APIs
    // ====================================================================
    @Override
    public void receive(final HttpRequest httpRequest, final HttpResponse httpResponse)
    {
        // Only GET is served; other methods get 405 without touching the application service.
        if (httpRequest.getMethod() != HttpMethod.GET)
        {
            httpResponse.setStatusCode(405);
            httpResponse.setStatusDescription("Method Not Allowed");
        }
        else
        {
            try
            {
                final String reqURI = httpRequest.getRequestUri();

                final String uri = getAppURI(reqURI);
                final String ver = getAppVersion(reqURI);
                final String type = getIconType(reqURI);

                final ApplicationService appService = ApplicationServiceFactory.createApplicationService();

                // Finds the application by the URI and version taken from the path, with the
                // locale fixed to en.
                final Wiclet wiclt = appService.getWiclet(uri, ver, "en", null);
                final long id = wiclt.getId();
                final OperationMapping opMap = appService.getOperationMappingByRequestMsgId(id, 1);

                // Get Port mapping object
                final BrowserPushConnectorMapping conn = (BrowserPushConnectorMapping) opMap.getPresentationConnectorMapping();

                String icon;
                String contentType;

                if (BrowserPushConstants.BP_APP_READ_ICON_IDENTIFIER.equals(type))
                {
                    icon = conn.getReadIconImg();
                    final String fileName = conn.getReadIconFileName();
                    // The content type is image/ plus the text after the last dot, so read.png
                    // gives image/png. A name with no dot gives image/ plus the whole name.
                    final String fileType = fileName.substring(fileName.lastIndexOf('.') + 1);
                    contentType = "image/" + fileType;
                }
                else
                    if (BrowserPushConstants.BP_APP_UNREAD_ICON_IDENTIFIER.equals(type))
                    {
                        icon = conn.getUnreadIconImg();
                        final String fileName = conn.getUnreadIconFileName();
                        final String fileType = fileName.substring(fileName.lastIndexOf('.') + 1);
                        contentType = "image/" + fileType;
                    }
                    else
                    {
                        // An unknown identifier is thrown here so it reaches the catch below and
                        // returns 500 like any other failure.
                        throw new Exception();
                    }
                // Turns the Base64 text that the mapping stored back into the raw image bytes.
                final byte[] bt = Base64.decode(icon);
                httpResponse.setStatusCode(200);
                httpResponse.setStatusDescription("OK");
                httpResponse.setBody(bt);
                httpResponse.setContentType(contentType);

            }
            catch (final Throwable t)
            {
                // Throwable is caught, so a missing application, a mapping of another type, or an
                // icon that was never stored all yield 500.
                _logger.debug("BrowserPushIconListener: Failed to fetch icon.", t);

                httpResponse.setStatusCode(500);
                httpResponse.setStatusDescription("Internal Server Error");
            }
        }

        // Runs for every outcome, so the response is always finished.
        httpResponse.complete();
    }

    public void onError(final Throwable t)
    {
    }

    private String getIconType(final String reqURI)
    {
        // For a path ending in /BrowserPushIconListener/0/URI/app/VER/1.0, begin points just past
        // the slash after the listener path, and the single character there, 0, is the identifier.
        final int begin = reqURI.indexOf(BrowserPushConstants.BP_BROWSERPUSH_ICON_LISTENER) + BrowserPushConstants.BP_BROWSERPUSH_ICON_LISTENER.length() + 1;
        return reqURI.substring(begin, begin + 1);
    }

    private String getAppURI(final String reqURI)
    {
        // The URI runs from the first /URI/ to the last /VER/, so in /0/URI/a/b/VER/1.0 it is a/b;
        // an application URI may therefore contain slashes.
        final int begin = reqURI.indexOf(BrowserPushConstants.BP_APP_ICON_URI_DELIMITER) + BrowserPushConstants.BP_APP_ICON_URI_DELIMITER.length();
        final int end = reqURI.lastIndexOf(BrowserPushConstants.BP_APP_ICON_VER_DELIMITER);
        return reqURI.substring(begin, end);
    }

    private String getAppVersion(final String reqURI)
    {
        // The version is everything after the last /VER/, which is 1.0 in the example above.
        final int begin = reqURI.lastIndexOf(BrowserPushConstants.BP_APP_ICON_VER_DELIMITER) + BrowserPushConstants.BP_APP_ICON_VER_DELIMITER.length();
        return reqURI.substring(begin);
    }
}
