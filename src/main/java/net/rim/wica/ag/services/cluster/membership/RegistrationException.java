/*
 * Wraps registration failures in an AGException that carries an ErrorCode and optionally the
 * underlying cause; Registration uses startup codes for join failures and shutdown codes for
 * removal failures.
 */
package net.rim.wica.ag.services.cluster.membership;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

/**
 * A registration exception represents an error in the workings of the registration service.
 */
public class RegistrationException extends AGException {
	
	/**
	 * Creates a new exception with an ErrorCode.
	 *
	 * @param errorCode The ErrorCode.
	 */
	public RegistrationException(ErrorCode errorCode) {
		super(errorCode);
	}

	/**
	 * Creates a new exception with an ErrorCode and a causing throwable.
	 *
	 * @param errorCode The ErrorCode.
	 * @param cause The causing throwable.
	 */
	public RegistrationException(ErrorCode errorCode, Throwable cause) {
		super(errorCode, cause);
	}
}
