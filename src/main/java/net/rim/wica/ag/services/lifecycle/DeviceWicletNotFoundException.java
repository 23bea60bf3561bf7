/*
 * Signals that no device-wiclet record exists for a device. The record is identified by the device
 * and either a numeric wiclet ID or a wiclet URI. The class extends AGException directly rather
 * than LifecycleException.
 */
package net.rim.wica.ag.services.lifecycle;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogMessage;

/**
 * DeviceWicletNotFoundException
 *
 */
public class DeviceWicletNotFoundException extends AGException
{
    private long _devID = 0;

    private long _wicletID = -1; // -1 means no wiclet ID was given

    private String _wicletURI;

    public DeviceWicletNotFoundException(long deviceID, long wicletID)
    {
        super(ErrorCode.LIFECYCLE_DEVICEWICLET_NOT_FOUND);
        _devID = deviceID;
        _wicletID = wicletID;
    }

    public DeviceWicletNotFoundException(long deviceID, String wicletURI)
    {
        super(ErrorCode.LIFECYCLE_DEVICEWICLET_NOT_FOUND);
        _devID = deviceID;
        _wicletURI = wicletURI;
    }

    public void writeParamsToLogMessage(LogMessage logMessage)
    {
        // The device PIN is always logged, derived from the device ID. The wiclet ID is added only
        // when it is not the -1 default, and the URI only when non-null, so each constructor logs
        // one of them.
        logMessage.addParm(ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN(_devID));
        if (_wicletID != -1)
        {
            logMessage.addParm(ErrorCode.PARM_APP_ID, _wicletID);
        }
        if (_wicletURI != null)
        {
            logMessage.addParm(ErrorCode.PARM_APP_URI, _wicletURI);
        }
    }
}
