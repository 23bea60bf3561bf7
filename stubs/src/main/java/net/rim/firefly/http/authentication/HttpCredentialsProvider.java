/*
 * Stand-in for the outside HTTP library's HttpCredentialsProvider (net.rim.firefly, which can't be
 * had): asked for credentials when a call is challenged.
 */
package net.rim.firefly.http.authentication;

import net.rim.firefly.http.EndpointType;

/**
 * Supplies credentials for a challenged call, at once or later from another thread.
 */
public interface HttpCredentialsProvider
{
    /**
     * Answers through one of the requestor's set methods, or its cancelAuthentication().
     *
     * @param authScheme the scheme of the challenge
     * @param endpointType whether the target or a proxy challenged
     * @param requestor the call waiting for the answer
     * @param challenge for NTLM the server's 8-byte nonce; for Basic the challenge header's text
     */
    void getCredentials(AuthenticationScheme authScheme, EndpointType endpointType,
            HttpCredentialsRequestor requestor, byte[] challenge);
}
