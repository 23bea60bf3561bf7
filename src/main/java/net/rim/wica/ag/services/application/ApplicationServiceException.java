/*
 * Failure type for ApplicationService calls; it carries an ErrorCode and optionally a cause, and
 * passes both straight to AGException.
 */
package net.rim.wica.ag.services.application;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

public class ApplicationServiceException
	extends AGException
{
	public ApplicationServiceException( final ErrorCode err )
	{
		super( err );
	}

	public ApplicationServiceException( final ErrorCode err, final Throwable e )
	{
		super( err, e );
	}
}
