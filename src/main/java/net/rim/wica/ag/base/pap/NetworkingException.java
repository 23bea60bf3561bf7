/*
 * The push could not be carried to the gateway: the HTTP exchange failed with an I/O error.
 */
package net.rim.wica.ag.base.pap;

/**
 * The push could not be carried to the gateway.
 */
public class NetworkingException extends PapException
{
    public NetworkingException( Throwable cause )
    {
        super( cause );
    }
}
