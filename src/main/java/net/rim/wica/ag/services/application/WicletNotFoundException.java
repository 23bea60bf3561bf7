/*
 * Exception raised with the LIFECYCLE_WICLET_NOT_FOUND error code when a wiclet is missing. The
 * wiclet is identified either by id or by URI, version and locale, with an optional vendor.
 * writeParamsToLogMessage writes whichever identifiers were supplied into a log message, and
 * getMessage reuses that output as the start of its text.
 */
package net.rim.wica.ag.services.application;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogMessage;
import net.rim.wica.ag.base.log.LogUtil;

/**
 *
 * The reason for an WicletNotFoundException is that a wiclet is not present in the
 * system.
 *
 */
public class WicletNotFoundException extends AGException
{
    /**
     * The value -1 marks that no id was supplied, which is how the URI-based constructors leave
     * it.
     */
    private long _wicletID = -1;
    private String _wicletURI;
    private String _version;
    private String _locale;
    private String _vendor;

    /**
     * Creates new WicletNotFoundException to be thrown if the wiclet is not present in the system.
     * @param wicletID Id of wiclet.
     */
    public WicletNotFoundException(long wicletID)
    {
        super(ErrorCode.LIFECYCLE_WICLET_NOT_FOUND);
        _wicletID = wicletID;
    }

    /**
     * Creates new WicletNotFoundException to be thrown in case the wiclet is not present in the system.
     * @param wicletURI The URI of the wiclet.
     * @param version Version of wiclet.
     * @param locale Locale name.
     */
    public WicletNotFoundException(String wicletURI, String version, String locale)
    {
        super(ErrorCode.LIFECYCLE_WICLET_NOT_FOUND);
        _wicletURI = wicletURI;
        _version = version;
        _locale = locale;
    }

    /**
     * Creates new WicletNotFoundException to be thrown in case the wiclet is not present in the system.
     * @param wicletURI The URI of the wiclet.
     * @param version Version of wiclet.
     * @param locale Locale name.
     * @param vendor  Wiclet author.     
     */
    public WicletNotFoundException(String wicletURI, String version, String locale, String vendor)
    {
        super(ErrorCode.LIFECYCLE_WICLET_NOT_FOUND);
        _wicletURI = wicletURI;
        _version = version;
        _locale = locale;
        _vendor = vendor;
    }

    /** 
     * @see net.rim.wica.ag.base.exception.AGException#writeParamsToLogMessage(net.rim.wica.ag.base.log.LogMessage)
     */
    @Override
    public void writeParamsToLogMessage(LogMessage logMessage)
    {
        // Each group of parameters is written only when its constructor set it, so an id-based
        // exception logs just the application id.
        if (_wicletID != -1)
        {
            logMessage.addParm(ErrorCode.PARM_APP_ID, _wicletID);
        }

        // The URI marks the URI-based constructors, so version and locale are added along with it
        // even when they are null.
        if (_wicletURI != null)
        {
            logMessage.addParm(ErrorCode.PARM_APP_URI, _wicletURI);
            logMessage.addParm(ErrorCode.PARM_APP_VERSION, _version);
            logMessage.addParm(ErrorCode.PARM_APP_LOCALE, _locale);
        }

        if (_vendor != null)
        {
            logMessage.addParm(ErrorCode.PARM_APP_VENDOR, _vendor);
        }
    }

    @Override
    public String getMessage()
    {
        // Builds a fresh log message from the same parameters, then appends the inherited message
        // directly after that text, with no separator added here.
        LogMessage logMessage = LogUtil.createLogMessage();
        writeParamsToLogMessage(logMessage);
        return logMessage.toString() + super.getMessage();
    }
}
