/*
 * Wraps any lower-level failure met while answering a SLIP request, so callers of SlipService
 * handle a single checked exception type that carries the cause.
 */
package net.rim.wica.ag.services.security.slip;

import net.rim.wica.ag.base.exception.AGException;

/**
 *    Exceptional conditions that prevent correct operation.
 */
public class SlipServiceException
	extends
		AGException
{
	/**
	 *        Constructor.
	 *
	 * @param cause Reason why the exception was thrown.
	 */
	public SlipServiceException(Throwable cause)
	{
		super(cause);
	}
}
