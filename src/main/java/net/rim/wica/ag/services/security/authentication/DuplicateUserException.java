/*
 * Exception tagged SECURITY_AUTH_USER_DUPLICATE that carries one username. When it is written to a
 * log message, it adds that name under PARM_USERNAME so the entry identifies the user involved.
 */
package net.rim.wica.ag.services.security.authentication;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogMessage;

@SuppressWarnings("serial")
public class DuplicateUserException extends AGException
{
    // /////////////////////////////////////////////////////////////////
    // Private data members
    private String _userName;


    // /////////////////////////////////////////////////////////////////
    // Public Constructors
    public DuplicateUserException(String user)
    {
        super(ErrorCode.SECURITY_AUTH_USER_DUPLICATE);
        // Kept only for writeParamsToLogMessage; the error code itself is fixed by the super
        // constructor.
        _userName = user;
    }


    // /////////////////////////////////////////////////////////////////
    // Public Methods
    @Override
    public void writeParamsToLogMessage(LogMessage logMessage)
    {
        logMessage.addParm(ErrorCode.PARM_USERNAME, _userName);
    }
}
