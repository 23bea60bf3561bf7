/*
 * Turns a raw HTTP request URI into a bundle lookup and wraps the outcome in a response object
 * that carries a status. getWirelessBundle strips the provisioning path prefix via
 * uriSpecToWirelessBundleUri. It then parses the rest as a BundleUri and asks the provisioning
 * service for the bytes by application URI, version and locale. Every outcome maps to a status: an
 * unusable path or parse failure gives INVALID_REQUEST, no bytes gives NOT_FOUND, and a
 * provisioning failure is logged and gives INTERNAL_ERROR.
 */
package net.rim.wica.ag.services.provisioning.http;

import java.net.URI;
import java.net.URISyntaxException;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.provisioning.BundleUri;
import net.rim.wica.ag.services.provisioning.BundleUriException;
import net.rim.wica.ag.services.provisioning.ProvisioningException;
import net.rim.wica.ag.services.provisioning.ProvisioningFactory;
import net.rim.wica.ag.services.provisioning.ProvisioningService;

import org.apache.commons.logging.Log;

public class WirelessBundleRetrievalHandler {
    
    /**
     * Only request paths under this prefix are served; the text after it is the bundle URI handed
     * to BundleUri.
     */
    private static final String PROVISIONING_URI_PREFIX = "/mds/provisioning/";

    private Log _logger = LogFactory.getLog(WirelessBundleRetrievalHandler.class);

    /**
     * Never returns null. Only BundleUriException and ProvisioningException are caught here, so
     * any other exception propagates to the caller; the listener turns it into a 500.
     */
    public WirelessBundleRetrievalResponse getWirelessBundle(String uriSpec) {
        WirelessBundleRetrievalResponse response;
        String wirelessBundleUriSpec = uriSpecToWirelessBundleUri(uriSpec);
        // Null here covers a null spec, a malformed URI, a path outside the prefix, and the bare
        // prefix with nothing after it.
        if (wirelessBundleUriSpec == null) {
            WirelessBundleRetrievalStatus status = WirelessBundleRetrievalStatus.INVALID_REQUEST;
            response = new WirelessBundleRetrievalResponse(status);
        } else {
            try {
                ProvisioningService provisioning = ProvisioningFactory.createProvisioningService();
                // The remainder is parsed inside BundleUri; its BundleUriException is treated as a
                // client error below and is not logged.
                BundleUri wirelessBundleUri = new BundleUri(wirelessBundleUriSpec);
                String uri = wirelessBundleUri.getApplicationUri();
                String version = wirelessBundleUri.getApplicationVersion();
                String locale = wirelessBundleUri.getApplicationLocale();

                byte[] wirelessBundle = provisioning.getWirelessBundle(uri, version, locale);
                // A null result from the service means no matching bundle and maps to 404; any
                // non-null array, even an empty one, is returned as OK.
                if (wirelessBundle != null) {
                    WirelessBundleRetrievalStatus status = WirelessBundleRetrievalStatus.OK;
                    response = new WirelessBundleRetrievalResponse(wirelessBundle, status);
                } else {
                    WirelessBundleRetrievalStatus status = WirelessBundleRetrievalStatus.NOT_FOUND;
                    response = new WirelessBundleRetrievalResponse(status);
                }
            } catch (BundleUriException e) {
                WirelessBundleRetrievalStatus status = WirelessBundleRetrievalStatus.INVALID_REQUEST;
                response = new WirelessBundleRetrievalResponse(status);
            } catch (ProvisioningException e) {
                logWirelessBundleRetrievalError(uriSpec, e);
                WirelessBundleRetrievalStatus status = WirelessBundleRetrievalStatus.INTERNAL_ERROR;
                response = new WirelessBundleRetrievalResponse(status);
            }
        }

        return response;
    }

    private String uriSpecToWirelessBundleUri(String uriSpec) {
        String wirelessBundleUri = null;
        if (uriSpec != null) {
            try {
                URI uri = new URI(uriSpec);
                String uriPath = uri.getPath();
                if (uriPath != null && uriPath.startsWith(PROVISIONING_URI_PREFIX) && uriPath.length() > PROVISIONING_URI_PREFIX.length()) {
                    wirelessBundleUri = uriPath.substring(PROVISIONING_URI_PREFIX.length());
                }
            } catch (URISyntaxException e) {
                // thrown while creating new URI(uriSpec) - wirelessBundleUri is null
            }
        }
        return wirelessBundleUri;
    }

    /**
     * Builds a log entry under the provisioning component with the request URI as a parameter, and
     * passes the exception both into the message and to the logger.
     */
    private void logWirelessBundleRetrievalError(String uri, Exception e) {
        LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.PROVISIONING_NAME, 
                                                     ErrorCode.PROVISIONING_WIRELESS_BUNDLE_RETRIEVAL_ERROR);
        logMsg.addParm(ErrorCode.PARM_URI, uri);
        logMsg.addException(e);
        _logger.error(logMsg, e);
    }
}
