/*
 * Handles an incoming authentication response system message from a device. It reads the session
 * id, token bytes, username and domain from the data model by single-segment paths, passes them
 * with the device id to an AuthenticationResponseAction, and executes it. Both failures the action
 * can raise are rethrown as InvalidSystemMessageException tagged AuthenticationResponse, so
 * callers see one exception type.
 */
package net.rim.wica.ag.services.connector.system;

import net.rim.wica.ag.base.datamodel.DataModel;
import net.rim.wica.ag.base.datamodel.Path;
import net.rim.wica.ag.services.system.SystemServiceException;
import net.rim.wica.ag.services.system.action.AuthenticationResponseAction;
import net.rim.wica.ag.services.system.action.InvalidSystemMessageActionException;
import net.rim.wica.ag.services.system.action.SystemMessageAction;

class AuthenticationResponseHandler implements SystemMessageHandler {

    private static final Path AUTH_SESSION_ID_PATH = new Path("authenticationId", ">");
    private static final Path AUTH_TOKEN_PATH = new Path("authenticationResponse", ">");
    private static final Path USERNAME_PATH = new Path("username", ">");
    private static final Path DOMAIN_PATH = new Path("domain", ">");

    @Override
    public void handle(long deviceId, DataModel dataModel) throws InvalidSystemMessageException {

        // Each cast throws ClassCastException if the model stores another type under that path; a
        // null value passes straight through to the action.
        Long authSessionId = (Long) dataModel.getValue(AUTH_SESSION_ID_PATH);
        byte[] authToken = (byte[]) dataModel.getValue(AUTH_TOKEN_PATH);
        String username = (String) dataModel.getValue(USERNAME_PATH);
        String domain = (String) dataModel.getValue(DOMAIN_PATH);

        try {

            SystemMessageAction ara = new AuthenticationResponseAction(
                    deviceId, authSessionId, authToken, username, domain);

            ara.execute();

        } catch (InvalidSystemMessageActionException e) {            
            throw new InvalidSystemMessageException("AuthenticationResponse", e);
        } catch (SystemServiceException e) {            
            throw new InvalidSystemMessageException("AuthenticationResponse", e);                      
        }

    }

}
