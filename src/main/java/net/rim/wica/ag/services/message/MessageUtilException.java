/*
 * Signals a failed message utility operation by passing a single ErrorCode to AGException, with no
 * extra message or cause.
 */
package net.rim.wica.ag.services.message;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

/**
 * A MessageUtilException is thrown when something goes wrong in a message utility operation.
 * @see net.rim.wica.ag.base.exception.AGException
 * @see net.rim.wica.ag.base.error.ErrorCode
 */
public class MessageUtilException extends AGException
{
	/**
	 * Constructs an instance of MessageUtilException indicating the cause of the fault as a given error code (and message).
     * @param errorCode The error code indicating the reason for the exception.
	 */
	public MessageUtilException(ErrorCode errorCode) {
		super(errorCode);
	}
}
