/*
 * Stand-in for the outside HTTP library's HttpCredentialsRequestor (net.rim.firefly, which can't
 * be had): the call that waits for the credentials it asked a provider for.
 */
package net.rim.firefly.http.authentication;

import net.rim.firefly.http.authentication.basic.BasicCredentials;
import net.rim.firefly.http.authentication.ntlm.NtlmCredentials;

/**
 * Receives the provider's answer; the first answer counts.
 */
public interface HttpCredentialsRequestor
{
    void setTargetBasicCredentials(BasicCredentials credentials);

    void setProxyBasicCredentials(BasicCredentials credentials);

    void setTargetNtlmCredentials(NtlmCredentials credentials);

    void setProxyNtlmCredentials(NtlmCredentials credentials);

    /**
     * No credentials will come; the call goes on with the challenge response it has.
     */
    void cancelAuthentication();
}
