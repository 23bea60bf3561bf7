/*
 * Connects the authentication service to the HTTP server's security realm. Every method and URI
 * needs credentials, and only Basic authentication is offered. The username and password from the
 * request are checked by a service obtained from SecurityServiceFactory on each call.
 * Authorization then checks the principal against the roles given at construction, or allows
 * everyone when none were given. Service failures are logged as warnings and treated as a refusal.
 */
package net.rim.wica.ag.services.security.authentication;

import java.util.LinkedList;
import java.util.List;

import net.rim.firefly.http.HttpMethod;
import net.rim.firefly.http.authentication.AuthenticationScheme;
import net.rim.firefly.http.authentication.SecurityRealm;
import net.rim.firefly.http.authentication.basic.BasicCredentials;
import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;
import net.rim.wica.ag.services.security.SecurityServiceFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServerSecurityRealm implements SecurityRealm
{
    private static final Log _logger = LogFactory.getLog(ServerSecurityRealm.class);

    /**
     * Null means no role check at all; set only by the constructor and never changed afterwards.
     */
    private List<UserRole>   _roles = null;

    public ServerSecurityRealm()
    {
    }


    public ServerSecurityRealm(List<UserRole> roles)
    {
        _roles = roles;
    }


    public boolean authenticationRequired(HttpMethod method, String uri)
    {
        return true;
    }


    public List<AuthenticationScheme> chooseAuthenticationSchemes(HttpMethod method, String uri)
    {
        // A new list on each call, so changing the returned list does not affect other requests.
        List<AuthenticationScheme> schemeList = new LinkedList<AuthenticationScheme>();
        schemeList.add(AuthenticationScheme.BASIC);

        return schemeList;
    }


    public String getAuthenticationRealm(HttpMethod httpMethod, String uri)
    {
        return "MDS-IS Security";
    }


    public boolean authenticate(HttpMethod method, String uri, BasicCredentials basicCredentials)
    {
        String username = basicCredentials.getUsername();
        String password = basicCredentials.getPassword();

        SecurityServiceFactory ssf = SecurityServiceFactory.getInstance();
        // The service is fetched per request rather than kept in a field, so any user cache lives
        // in whatever instance the factory returns.
        AuthenticationService as = ssf.createAuthenticationService();

        boolean authenticated = false;
        try {
            authenticated = as.authenticate(username, password);
        }
        catch (AuthenticationServiceException e) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.SECURITY,
                                                         ErrorCode.SECURITY_AUTH_SERVICE_ERROR);
            logMsg.addException(e);
            _logger.warn(logMsg, e);
        }

        // False both for wrong credentials and for a service failure; the client sees the same
        // refusal either way.
        return authenticated;
    }


    public boolean authorize(HttpMethod method, String uri, String principal)
    {
        SecurityServiceFactory ssf = SecurityServiceFactory.getInstance();
        AuthenticationService as = ssf.createAuthenticationService();

        boolean authorized = false;
        try {
            // Bypasses authorization if the _roles are not specified
            authorized = (_roles == null) ? true : as.authorize(principal, _roles);
        }
        catch (AuthenticationServiceException e) {
            LogMessage logMsg = LogUtil.createLogMessage(ErrorCode.SECURITY,
                                                         ErrorCode.SECURITY_AUTH_SERVICE_ERROR);
            logMsg.addException(e);
            _logger.warn(logMsg, e);
        }

        // When the role check throws, authorized stays false, so access is denied even though
        // authentication already succeeded.
        return authorized;
    }
}
