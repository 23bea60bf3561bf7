/*
 * Contract for checking a user's password and role membership, with access failures reported as
 * AuthenticationServiceException.
 */
package net.rim.wica.ag.services.security.authentication;

import java.util.List;

public interface AuthenticationService
{
    public boolean authenticate(String username, String password)
        throws AuthenticationServiceException;

    public boolean authorize(String username, List<UserRole> roles)
        throws AuthenticationServiceException;
}
