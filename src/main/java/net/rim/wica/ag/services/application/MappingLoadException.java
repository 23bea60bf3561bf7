/*
 * Base exception for mapping-load failures. Each constructor picks an ErrorCode, defaulting to
 * MAPPING_LOAD_ERROR, and fills a different subset of context fields. writeParamsToLogMessage then
 * adds only the fields that are non-null, so a field appears in the log only when the chosen
 * constructor set it. Numeric IDs and codes are stored as strings so that the same null check
 * applies to them.
 */
package net.rim.wica.ag.services.application;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogMessage;

public class MappingLoadException
	extends AGException
{
	/**
	 * All context fields start as null, which means they are left out of the log.
	 */
	private String _wicletID	= null;
	private String _wicletName	= null;
	private String _version		= null;
	private String _fieldName	= null;
	private String _cmpName		= null;
	private String _msgID		= null;
	private String _msgCode		= null;
	private String _msgName		= null;
	private String _mappingID	= null;

	// ------------------------------------------------------------------
	// == Constructors
	// ------------------------------------------------------------------
	public MappingLoadException( final ErrorCode err )
	{
		super( err );
	}

	/**
	 * @param err
	 */
	public MappingLoadException( final ErrorCode err, final Throwable e )
	{
		super( err, e );
	}

	public MappingLoadException( )
	{
		super( ErrorCode.MAPPING_LOAD_ERROR );
	}

	public MappingLoadException( final Throwable e )
	{
		super( ErrorCode.MAPPING_LOAD_ERROR, e );
	}

	/**
	 * A single String is treated as a message name; to record a wiclet name instead, pass the name
	 * together with a Throwable.
	 */
	public MappingLoadException( final String msgName )
	{
		super( ErrorCode.MAPPING_LOAD_ERROR );
		_msgName = msgName;
	}

	public MappingLoadException( final String fieldName, final String cmpName )
	{
		super( ErrorCode.MAPPING_LOAD_ERROR );
		_fieldName	= fieldName;
		_cmpName	= cmpName;
	}

	public MappingLoadException( final ErrorCode err, final String wicletName, final String version )
	{
		super( err );
		_wicletName	= wicletName;
		_version	= version;
	}

	public MappingLoadException( final ErrorCode err, final String msgName, final long wicletID )
	{
		super( err );
		_msgName	= msgName;
		// For example, wicletID 42 is stored as "42" and logged under PARM_WICLET_ID.
		_wicletID	= Long.toString( wicletID );
	}

	public MappingLoadException(
		final ErrorCode err,
		final String msgName,
		final String wicletName,
		final String version
	)
	{
		// Chains through (err, wicletName, version), so the supplied code is kept and msgName is
		// set on top of those fields.
		this( err, wicletName, version );
		_msgName = msgName;
	}

	public MappingLoadException( final long mappingID, final Throwable e )
	{
		super( ErrorCode.MAPPING_LOAD_ERROR, e );
		// The mapping ID is logged under PARM_OPER_MAP_ID.
		_mappingID	= Long.toString( mappingID );
	}

	public MappingLoadException( final String wicletName, final Throwable e )
	{
		super( ErrorCode.MAPPING_LOAD_ERROR, e );
		_wicletName	= wicletName;
	}

	public MappingLoadException( final long wicletID, final int msgCode, final Throwable e )
	{
		super( ErrorCode.MAPPING_LOAD_ERROR, e );
		_wicletID	= Long.toString( wicletID );
		_msgCode	= Integer.toString( msgCode );
	}

	public MappingLoadException( final String wicletName, final String version, final long wicletID, final Throwable e )
	{
		// Chains to (wicletName, e), so this form always uses MAPPING_LOAD_ERROR and keeps the
		// cause.
		this( wicletName, e );
		_version	= version;
		_wicletID	= Long.toString( wicletID );
	}

	// ------------------------------------------------------------------
	// == Public Utility Methods
	// ------------------------------------------------------------------

	// Overwrite the supplied writeParamsToLogMessage() method with the Mapping parameters.
	@Override
	public void writeParamsToLogMessage( final LogMessage lm )
	{
		// Parameters are appended after those of the superclass, in the fixed order below, and any
		// null field is skipped.
		super.writeParamsToLogMessage( lm );

		if ( _wicletID != null )
		{
			lm.addParm( ErrorCode.PARM_WICLET_ID, _wicletID );
		}

		if ( _wicletName != null )
		{
			lm.addParm( ErrorCode.PARM_WICLET_NAME, _wicletName );
		}

		if ( _version != null )
		{
			lm.addParm( ErrorCode.PARM_VERSION, _version );
		}

		if ( _fieldName != null )
		{
			lm.addParm( ErrorCode.PARM_FIELD_NAME, _fieldName );
		}

		if ( _cmpName != null )
		{
			lm.addParm( ErrorCode.PARM_CMP_NAME, _cmpName );
		}

		if ( _msgID != null )
		{
			lm.addParm( ErrorCode.PARM_MSG_ID, _msgID );
		}

		if ( _msgCode != null )
		{
			lm.addParm( ErrorCode.PARM_MSG_CODE, _msgCode );
		}

		if ( _msgName != null )
		{
			lm.addParm( ErrorCode.PARM_MSG_NAME, _msgName );
		}

		if ( _mappingID != null )
		{
			lm.addParm( ErrorCode.PARM_OPER_MAP_ID, _mappingID );
		}
	}
}
