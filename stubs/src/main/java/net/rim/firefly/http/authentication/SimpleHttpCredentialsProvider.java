/*
 * Stand-in for the outside HTTP library's SimpleHttpCredentialsProvider (net.rim.firefly, which
 * can't be had): answers every challenge with one fixed user name and password.
 */
package net.rim.firefly.http.authentication;

import java.net.InetAddress;
import java.net.UnknownHostException;

import net.rim.firefly.http.EndpointType;
import net.rim.firefly.http.authentication.basic.BasicCredentials;
import net.rim.firefly.http.authentication.ntlm.NtlmCredentials;

/**
 * Gives the same user name and password to the target and to proxies; a user name of the form
 * "DOMAIN\\user" names the domain. With no user name it cancels.
 */
public class SimpleHttpCredentialsProvider implements HttpCredentialsProvider
{
    private final String _username;
    private final String _password;

    public SimpleHttpCredentialsProvider(String username, String password)
    {
        _username = username;
        _password = password;
    }

    public void getCredentials(AuthenticationScheme authScheme, EndpointType endpointType,
            HttpCredentialsRequestor requestor, byte[] challenge)
    {
        if (_username == null) {
            requestor.cancelAuthentication();
            return;
        }
        String domain = null;
        String username = _username;
        int slash = username.indexOf('\\');
        if (slash >= 0) {
            domain = username.substring(0, slash);
            username = username.substring(slash + 1);
        }
        String password = _password == null ? "" : _password;
        boolean proxy = endpointType == EndpointType.PROXY;
        if (authScheme == AuthenticationScheme.NTLM) {
            NtlmCredentials credentials = new NtlmCredentials(domain, username, password, localHostName(), challenge);
            if (proxy) {
                requestor.setProxyNtlmCredentials(credentials);
            } else {
                requestor.setTargetNtlmCredentials(credentials);
            }
        } else {
            BasicCredentials credentials = new BasicCredentials(domain, username, password);
            if (proxy) {
                requestor.setProxyBasicCredentials(credentials);
            } else {
                requestor.setTargetBasicCredentials(credentials);
            }
        }
    }

    private static String localHostName()
    {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }
}
