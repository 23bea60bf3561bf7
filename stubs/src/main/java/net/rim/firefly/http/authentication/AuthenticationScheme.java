/*
 * Stand-in for the outside HTTP library's AuthenticationScheme (net.rim.firefly, which can't be
 * had): the HTTP authentication schemes the client and server speak.
 */
package net.rim.firefly.http.authentication;

/**
 * An HTTP authentication scheme.
 */
public enum AuthenticationScheme
{
    BASIC,
    NTLM
}
