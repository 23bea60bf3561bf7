/*
 * MappingLoadException raised with MAPPING_BAD_CONNECTOR_ERROR, with or without a cause; it adds
 * no log parameters of its own.
 */
package net.rim.wica.ag.services.application;

import net.rim.wica.ag.base.error.ErrorCode;

public class MappingBadConnectorException
	extends MappingLoadException
{

	public MappingBadConnectorException( )
	{
		super( ErrorCode.MAPPING_BAD_CONNECTOR_ERROR );
	}

	public MappingBadConnectorException( final Throwable e )
	{
		super( ErrorCode.MAPPING_BAD_CONNECTOR_ERROR, e );
	}
}
