/*
 * No delivery notification came for the push within its time to live.
 */
package net.rim.wica.ag.base.pap;

/**
 * No delivery notification came for the push within its time to live.
 */
public class ExpiredPushException extends PapException
{
    public ExpiredPushException( String message )
    {
        super( message );
    }
}
