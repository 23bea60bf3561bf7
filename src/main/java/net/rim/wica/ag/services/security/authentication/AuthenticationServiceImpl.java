/*
 * Checks credentials and roles against User objects kept in a per-instance cache keyed by
 * username. Both public checks first try the cached User. Only when the answer is negative do they
 * ask findUser to drop and rebuild that entry, then check once more, so changes in the store are
 * picked up without rebuilding on every call. The synchronized map is the only shared state. A
 * user that cannot be found yields false, while an access failure becomes
 * AuthenticationServiceException.
 */
package net.rim.wica.ag.services.security.authentication;

import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthenticationServiceImpl implements AuthenticationService
{
    /**
     * Filled lazily by findUser; an entry stays until a failed check for that name forces it to be
     * rebuilt.
     */
    private Map<String, User> _users = Collections.synchronizedMap(new HashMap<String, User>());


    /**
     * Verifies whether the user has the specified roles (UserRole). If the
     * cached user does not, the user is reloaded and checked again.
     *
     * @param username
     *        the username of the user we want to check for roles membership
     *        (usually extracted from the HTTP Auth header)
     *
     * @param roles
     *        The roles to be checked for membership
     *
     * @return True if the user has the specified roles, false otherwise
     *
     * @throws AuthenticationServiceException
     *         if the user could not be accessed
     */
    public boolean authorize(String username, List<UserRole> roles)
        throws AuthenticationServiceException
    {
        boolean authorized = false;

        // Find user in authentication store
        User user = findUser(username, false);
        if (user != null) {
            authorized = user.hasRole(roles);
            // A false result may come from stale cached roles, so the entry is rebuilt once before
            // access is denied; a user that has since been removed comes back null and stays
            // unauthorized.
            if (!authorized) {
                // Find user with newly loaded roles
                user = findUser(username, true);
                if (user != null) {
                    authorized = user.hasRole(roles);
                }
            }
        }

        return authorized;
    }


    /**
     * Verifies the user's password. If the cached user does not match, the
     * user is reloaded and checked again.
     *
     * @param username
     *        the username of the user to authenticate
     *        (usually extracted from the HTTP Auth header)
     *
     * @param password
     *        The password specified in the HTTP Auth header
     *
     * @return True if the specified credentials are valid, false otherwise
     *
     * @throws AuthenticationServiceException
     *         if the user could not be accessed or the password could not be
     *         verified
     */
    public boolean authenticate(String username, String password)
        throws AuthenticationServiceException
    {
        boolean authenticated = false;

        try {
            // Find user in authentication store
            User user = findUser(username, false);
            if (user != null) {
                authenticated = user.verifyPassword(password);
                // Same retry as authorize: each failed password check for a known user rebuilds
                // its cache entry and verifies against the fresh User.
                if (!authenticated) {
                    // Find user with newly loaded password
                    user = findUser(username, true);
                    if (user != null) {
                        authenticated = user.verifyPassword(password);
                    }
                }
            }
        }
        catch (NoSuchAlgorithmException e) {
            // A missing digest algorithm in verifyPassword is a hard failure rather than a false
            // result.
            throw new AuthenticationServiceException(e);
        }

        return authenticated;
    }


    /**
     * Returns the cached User; when the name is absent from the cache or reload is true, builds a
     * new User and caches it. A null or empty username, or UserNotFoundException, gives null,
     * while UserAccessException is rethrown wrapped.
     */
    private User findUser(String username, boolean reload)
        throws AuthenticationServiceException
    {
        User user = null;

        try {
            // Find user in cache and add the user to the cache if not found
            if (username != null && username.length() > 0) {

                // Reload or find user in cached list
                if (!reload) {
                    user = _users.get(username);
                }
                else {
                    // Remove old user
                    _users.remove(username);
                }

                // Find user in authentication store
                if (user == null) {
                    // On reload the old entry is already removed, so if this constructor throws
                    // UserNotFoundException the name is left uncached instead of keeping the stale
                    // user.
                    user = new User(username);
                    if (user != null) {
                        // Add the user in the cache
                        _users.put(username, user);
                    }
                }
            }
        }
        catch (UserNotFoundException e) {
            // DO NOTHING, we return to the caller with a null user object
        }
        catch (UserAccessException e) {
            // Hard failure, throwing AuthenticationServiceException
            throw new AuthenticationServiceException(e);
        }

        return user;
    }
}
