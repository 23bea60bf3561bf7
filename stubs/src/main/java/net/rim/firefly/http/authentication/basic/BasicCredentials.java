/*
 * Stand-in for the outside HTTP library's BasicCredentials (net.rim.firefly, which can't be had):
 * a user name and password for HTTP Basic authentication.
 */
package net.rim.firefly.http.authentication.basic;

import java.nio.charset.Charset;
import java.util.Base64;

/**
 * Basic credentials, with an optional (Windows) domain sent as "DOMAIN\\user".
 */
public class BasicCredentials
{
    private final String _domain;
    private final String _username;
    private final String _password;

    public BasicCredentials(String domain, String username, String password)
    {
        _domain = domain;
        _username = username;
        _password = password;
    }

    public String getUsername()
    {
        return _username;
    }

    public String getPassword()
    {
        return _password;
    }

    /**
     * @return the value of an Authorization or Proxy-Authorization header carrying these
     *         credentials
     */
    public String toHeaderValue()
    {
        String user = _domain == null || _domain.length() == 0 ? _username : _domain + "\\" + _username;
        byte[] userPass = (user + ":" + _password).getBytes(Charset.forName("ISO-8859-1"));
        return "Basic " + Base64.getEncoder().encodeToString(userPass);
    }
}
