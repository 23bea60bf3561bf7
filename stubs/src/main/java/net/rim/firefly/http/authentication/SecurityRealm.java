/*
 * Stand-in for the outside HTTP library's SecurityRealm (net.rim.firefly, which can't be had):
 * what a server asks about each request before handing it on.
 */
package net.rim.firefly.http.authentication;

import java.util.List;

import net.rim.firefly.http.HttpMethod;
import net.rim.firefly.http.authentication.basic.BasicCredentials;

/**
 * Decides which requests need credentials and checks them.
 */
public interface SecurityRealm
{
    boolean authenticationRequired(HttpMethod method, String uri);

    List<AuthenticationScheme> chooseAuthenticationSchemes(HttpMethod method, String uri);

    /**
     * @return the realm named in the challenge
     */
    String getAuthenticationRealm(HttpMethod method, String uri);

    boolean authenticate(HttpMethod method, String uri, BasicCredentials basicCredentials);

    /**
     * @param user the authenticated user name
     */
    boolean authorize(HttpMethod method, String uri, String user);
}
