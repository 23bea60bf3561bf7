/*
 * Stand-in for the outside SLIP library's AuthenticationAttributes (net.rim.protocol.slip), which
 * can't be had: the credentials and the server certificate that a SLIP response carries to a
 * client that knows the shared secret.
 */
package net.rim.protocol.slip;

import java.security.cert.X509Certificate;

/**
 * The login a server hands to an authenticated SLIP client, with the certificate the client is to
 * trust.
 */
public class AuthenticationAttributes
{
    private String _clientUsername;
    private String _clientPassword;
    private X509Certificate _serverCertificate;

    public AuthenticationAttributes( String clientUsername, String clientPassword, X509Certificate serverCertificate )
    {
        _clientUsername = clientUsername;
        _clientPassword = clientPassword;
        _serverCertificate = serverCertificate;
    }

    public String getClientUsername()
    {
        return _clientUsername;
    }

    public String getClientPassword()
    {
        return _clientPassword;
    }

    public X509Certificate getServerCertificate()
    {
        return _serverCertificate;
    }
}
