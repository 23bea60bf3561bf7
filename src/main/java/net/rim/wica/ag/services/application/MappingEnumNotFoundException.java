/*
 * Reports an enum value that a mapping could not resolve, under MAPPING_ENUM_NOT_FOUND_ERROR. It
 * extends TransformerException and not MappingLoadException, so a catch block for
 * MappingLoadException does not catch it.
 */
package net.rim.wica.ag.services.application;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.services.transformer.compactor.TransformerException;

public class MappingEnumNotFoundException
	extends TransformerException
{
	private String _enumValue;

	/**
	 * Constructr for an exception indicating enum not found
	 * @param enumValue the enum value that was not found.
	 */
	public MappingEnumNotFoundException( final String enumValue )
	{
		super( ErrorCode.MAPPING_ENUM_NOT_FOUND_ERROR );
		_enumValue = enumValue;
	}

	public MappingEnumNotFoundException( final String enumValue, final Throwable e )
	{
		super( ErrorCode.MAPPING_ENUM_NOT_FOUND_ERROR, e );
		_enumValue = enumValue;
	}

	/**
	 * Constructr for an exception indicating enum not found
	 * @param enumValue the enum value that was not found.
	 */
	public MappingEnumNotFoundException( final int enumValue )
	{
		super( ErrorCode.MAPPING_ENUM_NOT_FOUND_ERROR );
		// Int values are stored as their decimal text, so 7 becomes "7" and both forms are logged
		// the same way.
		_enumValue = Integer.toString( enumValue );
	}

	public MappingEnumNotFoundException( final int enumValue, final Throwable e )
	{
		super( ErrorCode.MAPPING_ENUM_NOT_FOUND_ERROR, e );
		_enumValue = Integer.toString( enumValue );
	}

	@Override
	public void writeParamsToLogMessage( final LogMessage lm )
	{
		super.writeParamsToLogMessage( lm );
		// Added without a null check, unlike the optional parameters of MappingLoadException.
		lm.addParm( ErrorCode.PARM_VALUE, _enumValue );
	}
}
