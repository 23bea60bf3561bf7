/*
 * Handles a device's request to cancel an authentication session. It reads the session id from the
 * data model, runs a CancelAuthenticationAction for that device and session, and turns either
 * failure into an InvalidSystemMessageException tagged CancelAuthentication.
 */
package net.rim.wica.ag.services.connector.system;

import net.rim.wica.ag.base.datamodel.DataModel;
import net.rim.wica.ag.base.datamodel.Path;
import net.rim.wica.ag.services.system.SystemServiceException;
import net.rim.wica.ag.services.system.action.CancelAuthenticationAction;
import net.rim.wica.ag.services.system.action.InvalidSystemMessageActionException;
import net.rim.wica.ag.services.system.action.SystemMessageAction;

class CancelAuthenticationHandler implements SystemMessageHandler {

    private static final Path AUTH_SESSION_ID_PATH = new Path("authenticationId", ">");

    @Override
    public void handle(long deviceId, DataModel dataModel) throws InvalidSystemMessageException {

        // A null id is passed on unchecked; the cast fails only if a non-Long value is stored.
        Long authSessionId = (Long) dataModel.getValue(AUTH_SESSION_ID_PATH);

        try {
            SystemMessageAction caa = new CancelAuthenticationAction(deviceId, authSessionId);
            caa.execute();

        } catch (InvalidSystemMessageActionException e) {

            throw new InvalidSystemMessageException("CancelAuthentication", e);

        } catch (SystemServiceException e) {

            throw new InvalidSystemMessageException("CancelAuthentication", e);

        }

    }

}
