/*
 * Checked exception for a malformed device handshake message; it only passes an error code, and
 * optionally a root cause, to AGException. The routable messages compare this class's name to pick
 * a 400 reply instead of a 500.
 */
package net.rim.wica.ag.services.device.registration;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

/**
 * Exception that indicates something wrong with handshake message from device 
 */

public class BadHandshakeMessageException extends AGException {
	
	/**
	 * construct exception with error code 
	 * 
	 * @param errorCode, AuthenticationGateway error code
	 * 
	 */

    public BadHandshakeMessageException(ErrorCode errorCode){
        // Use this form when there is no underlying exception to chain.
        super(errorCode);
    }
    
	/**
	 * construct exception with error code and root cause
	 * 
	 * @param errorCode, AuthenticationGateway error code
	 * @param  cause, root cause
	 * 
	 */

    public BadHandshakeMessageException(ErrorCode errorCode, Throwable cause) {
        super(errorCode, cause);
    }
}
