/*
 * Mapping-load failure under MAPPING_NOT_FOUND, optionally tied to a wiclet id.
 */
package net.rim.wica.ag.services.application;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;

public class MappingNotFoundException
	extends MappingLoadException
{
	/**
	 * A primitive long, so the constructors that take no id leave it at 0.
	 */
	private long _wicletId;

	public MappingNotFoundException( )
	{
		super( ErrorCode.MAPPING_NOT_FOUND );
	}

	public MappingNotFoundException( final Throwable e )
	{
		super( ErrorCode.MAPPING_NOT_FOUND, e );
	}

	/**
	 * The wicletId is attached to the ERROR object as an ERROR parameter
	 */
	public MappingNotFoundException( final long wicletId )
	{
		super( ErrorCode.MAPPING_NOT_FOUND );
		_wicletId = wicletId;
	}

	@Override
	public void writeParamsToLogMessage( final LogMessage lm )
	{
		// Adds the wiclet id as PARM_APP_ID and nothing else, because this override doesn't call
		// the superclass method; for example, the no-argument form logs 0.
		lm.addParm( ErrorCode.PARM_APP_ID, _wicletId );
	}
}
