/*
 * Reports a failure in the mapping store under the fixed MAPPING_STORE_ERROR code. It can wrap a
 * cause and name the wiclet by URI, version and locale. When the exception is logged, those three
 * values are added as application parameters.
 */
package net.rim.wica.ag.services.application;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogMessage;

public class MappingStoreException extends AGException
{
    /**
     * These stay null when either of the shorter constructors is used. They are still written to
     * the log message, as null.
     */
    private String _wicletUri;
    private String _wicletVersion;
    private String _wicletLocale;

    public MappingStoreException()
    {
        super(ErrorCode.MAPPING_STORE_ERROR);
    }

    public MappingStoreException(Throwable e) 
    {
       super(ErrorCode.MAPPING_STORE_ERROR, e);
    }
    
    public MappingStoreException(Throwable e, String wicletUri,    
                                 String wicletVersion, String wicletLocale)
    {
        super(ErrorCode.MAPPING_STORE_ERROR, e);

        _wicletUri     = wicletUri;
        _wicletVersion = wicletVersion;
        _wicletLocale  = wicletLocale;
    }

    @Override
    public void writeParamsToLogMessage(LogMessage logMessage)
    {
        logMessage.addParm(ErrorCode.PARM_APP_URI    , _wicletUri);
        logMessage.addParm(ErrorCode.PARM_APP_VERSION, _wicletVersion);
        logMessage.addParm(ErrorCode.PARM_APP_LOCALE , _wicletLocale);
    }
}
