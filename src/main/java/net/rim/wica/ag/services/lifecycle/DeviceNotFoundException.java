/*
 * Signals a missing device under the fixed LIFECYCLE_DEVICE_NOT_FOUND code. It keeps either the
 * PIN or the numeric device ID used in the lookup, so writeParamsToLogMessage can report it.
 */
package net.rim.wica.ag.services.lifecycle;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.log.LogMessage;

/**
 * DeviceNotFoundException
 * 
 */
public class DeviceNotFoundException extends LifecycleException
{
    private long _deviceID = 0;
    private String _pin;
    
    public DeviceNotFoundException(ErrorCode err)
    {
        super(ErrorCode.LIFECYCLE_DEVICE_NOT_FOUND);
    }

    public DeviceNotFoundException(String pin)
    {
        super(ErrorCode.LIFECYCLE_DEVICE_NOT_FOUND);
        _pin = pin;        
    }
    
    public DeviceNotFoundException(long devID)
    {
        super(ErrorCode.LIFECYCLE_DEVICE_NOT_FOUND);
        _deviceID = devID;        
    }
    
    public DeviceNotFoundException(String pin, Throwable th)
    {
        super(ErrorCode.LIFECYCLE_DEVICE_NOT_FOUND, th);
        _pin = pin;
    }
    
    public void writeParamsToLogMessage(LogMessage logMessage)
    {
        if (_pin != null)
        {
            logMessage.addParm(ErrorCode.PARM_DEVICE_PIN, _pin);        
        }
        // Device ID 0 is the field's default and means no ID was given. A numeric ID is turned
        // into its PIN through LifecycleUtil and logged under the same PIN parameter.
        if (_deviceID != 0)
        {
            logMessage.addParm(ErrorCode.PARM_DEVICE_PIN, LifecycleUtil.getDevicePIN(_deviceID));        
        }
    }
}
