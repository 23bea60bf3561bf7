/*
 * Fills an outgoing user-authentication system message with the fields of the
 * AuthenticationRequest carried by a PushAuthenticationAction. The constructor hands the fixed
 * message name to SystemMessagePusher. createSystemMessage then converts the scheme and endpoint
 * enums to integer codes, writes eight named parts into the message it was given, and returns that
 * same object.
 */
package net.rim.wica.ag.services.connector.system;

import net.rim.firefly.http.EndpointType;
import net.rim.firefly.http.authentication.AuthenticationScheme;
import net.rim.wica.ag.services.authentication.AuthenticationRequest;
import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.ag.services.system.action.OutgoingSystemMessageAction;
import net.rim.wica.ag.services.system.action.PushAuthenticationAction;
import net.rim.wica.common.SystemMessageConstants;

/**
 * This class is responsible for sending the user a request for his authentication credentials.
 * 
 */
public class PushAuthenticationHandler extends SystemMessagePusher
{
    /**
     * Message name passed to the superclass, and also placed in the error text so a failure names
     * the message that could not be built.
     */
    private static final String	USER_AUTHENTICATION_REQ	= "userAuthentication";

    // msg part name
    private static final String	PART_WICLET_ID			= "wicletId";
    private static final String	PART_ATTEMPT_NO			= "attemptNumber";
    private static final String	PART_AUTH_ID			= "authenticationId";
    private static final String	PART_AUTH_SCHEME		= "authenticationScheme";
    private static final String	PART_CHALLENGE			= "challenge";
    private static final String	PART_ENDPOINT_TYPE		= "endpointType";
    private static final String	PART_ENDPOINT_URL		= "endpointURL";
    private static final String	PART_SERVICE_NAME		= "serviceName";

    public PushAuthenticationHandler() {
        super(USER_AUTHENTICATION_REQ);
    }

    @Override
    public InternalMessage createSystemMessage(InternalMessage msg, OutgoingSystemMessageAction action) throws InvalidSystemMessageException {
        try {
            // The cast assumes the caller pairs this handler with a PushAuthenticationAction. Any
            // other action type throws ClassCastException, which the catch below rethrows as
            // InvalidSystemMessageException with the original as its cause.
            PushAuthenticationAction pAction = (PushAuthenticationAction) action;
            AuthenticationRequest authRequest = pAction.getAuthenticationRequest();

            // 1 = NTLM, 0 = any other scheme
            int authenticationScheme;
            // Compared by reference against the NTLM constant. An NTLM request becomes 1, and
            // every other scheme, including null, becomes 0.
            if (authRequest.getAuthenticationScheme() == AuthenticationScheme.NTLM) {
                authenticationScheme = SystemMessageConstants.AUTHENTICATION_SCHEME_NTLM;
            } else {
                authenticationScheme = SystemMessageConstants.AUTHENTICATION_SCHEME_BASIC;
            }

            // 1 = proxy, 0 = any other endpoint
            int endpointType;
            // Same pattern for the endpoint: a proxy endpoint gives 1 and anything else gives 0,
            // so an NTLM challenge from a proxy is sent as scheme 1, endpoint type 1.
            if (authRequest.getEndpointType() == EndpointType.PROXY) {
                endpointType = SystemMessageConstants.AUTHENTICATION_TYPE_PROXY;
            } else {
                endpointType = SystemMessageConstants.AUTHENTICATION_TYPE_TARGET;
            }

            // Numeric values are boxed because setValue takes objects. Challenge, URL and service
            // name are passed through exactly as the request returns them.
            msg.setValue(PART_ATTEMPT_NO, Integer.valueOf(authRequest.getAttemptNumber()));
            msg.setValue(PART_AUTH_ID, Long.valueOf(authRequest.getAuthSessionId()));
            msg.setValue(PART_AUTH_SCHEME, Integer.valueOf(authenticationScheme));
            msg.setValue(PART_CHALLENGE, authRequest.getChallenge());
            msg.setValue(PART_ENDPOINT_TYPE, Integer.valueOf(endpointType));
            msg.setValue(PART_ENDPOINT_URL, authRequest.getUrl());
            msg.setValue(PART_SERVICE_NAME, authRequest.getServiceName());
            msg.setValue(PART_WICLET_ID, Long.valueOf(authRequest.getWicletId()));

            return msg;
        } catch (Exception e) {
            throw new InvalidSystemMessageException("Error creating system message (" + USER_AUTHENTICATION_REQ + ")", e);
        }
    }
}
