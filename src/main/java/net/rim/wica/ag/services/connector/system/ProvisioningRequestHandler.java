/*
 * Handles a device's provisioning request. It reads the requested wiclet's URI, version, locale
 * and vendor, plus a bundle URL and a dedicated URL, from the data model. It then builds a
 * ProvisioningRequestAction for the device and executes it. Either failure is rethrown as an
 * InvalidSystemMessageException tagged ProvisioningRequest.
 */
package net.rim.wica.ag.services.connector.system;

import net.rim.wica.ag.base.datamodel.DataModel;
import net.rim.wica.ag.base.datamodel.Path;
import net.rim.wica.ag.services.system.SystemServiceException;
import net.rim.wica.ag.services.system.action.InvalidSystemMessageActionException;
import net.rim.wica.ag.services.system.action.ProvisioningRequestAction;
import net.rim.wica.ag.services.system.action.SystemMessageAction;

class ProvisioningRequestHandler implements SystemMessageHandler {

    /**
     * All six paths are single top-level names, so each value sits directly under the message
     * root.
     */
    private static final Path URI_PATH = new Path("uri", ">");
    private static final Path VERSION_PATH = new Path("version", ">");
    private static final Path LOCALE_PATH = new Path("locale", ">");
    private static final Path VENDOR_PATH = new Path("vendor", ">");
    private static final Path BUNDLE_URL_PATH = new Path("bundleUrl", ">");
    private static final Path DEDICATED_URL_PATH = new Path("dedicatedUrl", ">");

    @Override
    public void handle(long deviceId, DataModel dataModel) throws InvalidSystemMessageException {

        String uri = (String) dataModel.getValue(URI_PATH);
        String version = (String) dataModel.getValue(VERSION_PATH);
        String locale = (String) dataModel.getValue(LOCALE_PATH);
        String vendor = (String) dataModel.getValue(VENDOR_PATH);
        String bundleUrl = (String) dataModel.getValue(BUNDLE_URL_PATH);
        String dedicatedUrl = (String) dataModel.getValue(DEDICATED_URL_PATH);

        try {

            // All six values are Strings, so the compiler cannot catch a reordering; keep them in
            // the order URI, version, locale, vendor, bundle URL, dedicated URL.
            SystemMessageAction pra = new ProvisioningRequestAction(
                    deviceId, uri, version, locale, vendor, bundleUrl, dedicatedUrl);

            pra.execute();

        } catch (InvalidSystemMessageActionException e) {

            // Validation failures and service failures are reported the same way, so callers can
            // tell them apart only through the wrapped cause.
            throw new InvalidSystemMessageException("ProvisioningRequest", e);

        } catch (SystemServiceException e) {

            throw new InvalidSystemMessageException("ProvisioningRequest", e);
        }

    }

}
