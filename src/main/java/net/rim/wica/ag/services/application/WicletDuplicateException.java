/*
 * Exception raised with the LIFECYCLE_WICLET_DUPLICATE error code for a wiclet that already
 * exists. It keeps the wiclet id so that writeParamsToLogMessage can add it to the log message as
 * the application id parameter.
 */
package net.rim.wica.ag.services.application;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;

/**
 * 
 * The reason for an WicletDuplicateException is that a wiclet already exists in the system.
 * 
 */
public class WicletDuplicateException extends ApplicationServiceException
{
    private long _wicletID;

    /**
     * Creates new WicletDuplicateException
     * 
     * @param wicletID Id of wiclet
     */
    public WicletDuplicateException(long wicletID)
    {
        super(ErrorCode.LIFECYCLE_WICLET_DUPLICATE);
        _wicletID = wicletID;
    }

    /** 
     * @see net.rim.wica.ag.base.exception.AGException#writeParamsToLogMessage(net.rim.wica.ag.base.log.LogMessage)
     */
    @Override
    public void writeParamsToLogMessage(LogMessage logMessage)
    {
        logMessage.addParm(ErrorCode.PARM_APP_ID, _wicletID);
    }
}
