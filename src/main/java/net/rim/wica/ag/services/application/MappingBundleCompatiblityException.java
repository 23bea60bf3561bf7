/*
 * Mapping-load failure for an incompatible bundle, optionally naming the wiclet, the bundle
 * version and the server version. Those three values are set only by the string constructors. They
 * are written to the log message after the inherited parameters, and each one only when it is
 * non-null.
 */
package net.rim.wica.ag.services.application;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;

public class MappingBundleCompatiblityException
	extends MappingLoadException
{
	private String _wicletName	= null;
	private String _bundleVersion = null;
	private String _serverVersion = null;

	// ------------------------------------------------------------------
	// == Constructors
	// ------------------------------------------------------------------
	public MappingBundleCompatiblityException( )
	{
		super( ErrorCode.MAPPING_BUNDLE_COMPATIBILITY_ERROR );
	}

	/**
	 * @param err
	 */
	public MappingBundleCompatiblityException( final ErrorCode err )
	{
		// This is the only constructor that can carry a code other than
		// MAPPING_BUNDLE_COMPATIBILITY_ERROR, since it uses whatever code the caller passes.
		super( err );
	}

	public MappingBundleCompatiblityException( final Throwable e )
	{
		super( ErrorCode.MAPPING_BUNDLE_COMPATIBILITY_ERROR, e );
	}

	public MappingBundleCompatiblityException( final String wicletName, final String bundleVersion )
	{
		super( ErrorCode.MAPPING_BUNDLE_COMPATIBILITY_ERROR );
		_wicletName		= wicletName;
		_bundleVersion	= bundleVersion;
	}

	public MappingBundleCompatiblityException(
		final String wicletName,
		final String bundleVersion,
		final String serverVersion
	)
	{
		// Chains to the two-string constructor, which sets the error code and the first two
		// fields; for example, ("app", "1.0", "2.0") logs all three parameters.
		this( wicletName, bundleVersion );
		_serverVersion	= serverVersion;
	}

	// ------------------------------------------------------------------
	// == Public Utility Methods
	// ------------------------------------------------------------------

	// Implementation of AGException. Inherited from MappingLoadException.
	@Override
	public void writeParamsToLogMessage( final LogMessage lm )
	{
		// The inherited MappingLoadException fields stay null with every constructor here, so this
		// super call adds none of MappingLoadException's own parameters.
		super.writeParamsToLogMessage( lm );

		if ( _wicletName != null )
		{
			lm.addParm( ErrorCode.PARM_WICLET_NAME, _wicletName );
		}

		if ( _bundleVersion != null )
		{
			lm.addParm( ErrorCode.PARM_BUNDLE_VERSION, _bundleVersion );
		}

		if ( _serverVersion != null )
		{
			lm.addParm( ErrorCode.PARM_SERVER_VERSION, _serverVersion );
		}
	}
}
