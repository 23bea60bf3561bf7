/*
 * Reports failures of secure store operations as an AGException tagged with the single error code
 * SECURITY_KEY_STORE_ACCESS_ERROR, optionally keeping the underlying cause.
 */
package net.rim.wica.ag.services.security.store;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

/**
 * A <code>SecureStoreAccessException</code> is an exception that is
 * thrown when an error occurs in executing a <code>SecureStore</code> interface method.
 *
 */
public class SecureStoreAccessException extends AGException {

	/**
	 * Create a new <code>SecureStoreAccessException</code> instance.
	 */
	public SecureStoreAccessException() {
		super(ErrorCode.SECURITY_KEY_STORE_ACCESS_ERROR);
	}

	/**
	 * Create a new <code>SecureStoreAccessException</code> with the specified
	 * <code>cause</code> parameter.
	 * 
	 * @param cause
	 *            The cause of the <code>SecureStoreAccessException</code>.
	 */
	public SecureStoreAccessException(Throwable cause) {
		// The error code is the same whatever the cause, so callers can tell failures apart only
		// by the cause or by a subclass.
		super(ErrorCode.SECURITY_KEY_STORE_ACCESS_ERROR, cause);
	}
}
