/*
 * The gateway refused the push because its push ID was already used; the push can be sent again with a new ID.
 */
package net.rim.wica.ag.base.pap;

/**
 * The gateway refused the push because its push ID was already used; the push can be sent again with a new ID.
 */
public class DuplicateIdException extends PapException
{
    public DuplicateIdException( String message )
    {
        super( message );
    }
}
