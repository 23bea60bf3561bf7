/*
 * Thrown by WSMDSSAdmin when the admin web service answers HTTP 401 to credentials that came from
 * the user, so the caller can tell a rejected login from an unreachable server.
 */
package net.rim.wica.ag.application.admin;

/** An exception indicating that the MDS-IS admin service rejected the credentials.
 */
public class AdminAuthenticationException extends Exception {
    public AdminAuthenticationException() {
        super();
    }
}
