/*
 * A checked exception that can carry an error code, whose message text is fetched from the error
 * manager when the exception is built.
 */
package net.rim.wica.ag.base.exception;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.error.ErrorManager;
import net.rim.wica.ag.base.log.LogMessage;

//------------------------------------------------------------------------------

/**
 * An exception carrying an error code whose message is looked up through the error manager.
 */
public class AGException extends Exception
{
    /**
     * Shared manager the code-taking constructors use to resolve their message.
     */
    private static final ErrorManager ERR_MGR = ErrorManager.getInstance();
    
    private ErrorCode _errorCode;
    
    public AGException()
    {
        super();
    }
    
    public AGException( Throwable cause )
    {
        super( cause );
    }
    
    public AGException( ErrorCode errorCode )
    {
        // If the error manager has not been initialized yet, the message is an empty string.
        super( ERR_MGR.getError( errorCode ) );
        _errorCode = errorCode;
    }
    
    public AGException( ErrorCode errorCode, Throwable cause )
    {
        super( ERR_MGR.getError( errorCode ), cause );
        _errorCode = errorCode;
    }
    
    public void writeParamsToLogMessage( LogMessage logMessage )
    {
        // Placeholder for subclasses that have parameters to write...
        return;
    }
    
    //
    // Override equals.
    //
    @Override
    public boolean equals( Object o )
    {
        boolean equal = false;
        if( o instanceof AGException )
        {
            // Compares error codes by reference, so exceptions created without a code all equal
            // one another.
            equal = _errorCode == ( (AGException) o )._errorCode;
        }
        return equal;
    }
    
    @Override
    public int hashCode()
    {
        return System.identityHashCode( _errorCode );
    }

}
