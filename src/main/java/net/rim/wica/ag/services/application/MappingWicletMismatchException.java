/*
 * Reports that a wiclet's URI, version and locale do not agree with the ones recorded in a bundle.
 * It always uses the MAPPING_WICLET_MISMATCH_ERROR code. Each value is held as a pair, the
 * wiclet's own and the bundle's. All six are written to the log message after the parent's
 * parameters.
 */
package net.rim.wica.ag.services.application;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;

public class MappingWicletMismatchException extends MappingLoadException
{
    /**
     * The fields come in pairs, the wiclet value followed by the bundle value. The constructor
     * always overwrites the null initializers with whatever the caller passes.
     */
    private String _wicletUri = null;
    private String _bundleWicletUri = null;

    private String _wicletVersion = null;
    private String _bundleWicletVersion = null;

    private String _wicletLocale = null;
    private String _bundleWicletLocale = null;
    
    public MappingWicletMismatchException( String    wicletUri,
                                           String    bundleWicletUri,
                                           String    wicletVersion,
                                           String    bundleWicletVersion,
                                           String    wicletLocale,
                                           String    bundleWicletLocale)
    {
        super(ErrorCode.MAPPING_WICLET_MISMATCH_ERROR);

        _wicletUri = wicletUri;
        _bundleWicletUri = bundleWicletUri;
        
        _wicletVersion = wicletVersion;
        _bundleWicletVersion = bundleWicletVersion;

        _wicletLocale = wicletLocale;
        _bundleWicletLocale = bundleWicletLocale;     
    }
    
    @Override
    public void writeParamsToLogMessage(LogMessage logMessage)
    {
        super.writeParamsToLogMessage(logMessage);
        // Written pair by pair, so each wiclet value sits next to the bundle value it disagrees
        // with in the log.
        logMessage.addParm(ErrorCode.PARM_URI, _wicletUri);
        logMessage.addParm(ErrorCode.PARM_BUNDLE_WICLET_URI, _bundleWicletUri);
        logMessage.addParm(ErrorCode.PARM_VERSION, _wicletVersion);
        logMessage.addParm(ErrorCode.PARM_BUNDLE_WICLET_VERSION, _bundleWicletVersion);
        logMessage.addParm(ErrorCode.PARM_LOCALE, _wicletLocale);
        logMessage.addParm(ErrorCode.PARM_BUNDLE_WICLET_LOCALE, _bundleWicletLocale);

    }
}
