/*
 * Signals that a device's stored sequence-id record could not be read or updated. Both
 * constructors use the same error code, and one also keeps the underlying cause.
 */
package net.rim.wica.ag.services.security.device.transport.provider;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

public class DeviceSecuritySequenceAccessException extends AGException {
    public DeviceSecuritySequenceAccessException() {
        super(ErrorCode.SECURITY_DEVICE_SEQUENCE_ID_INFO_ACCESS_ERROR);
    }
    public DeviceSecuritySequenceAccessException(Throwable cause) {
        super(ErrorCode.SECURITY_DEVICE_SEQUENCE_ID_INFO_ACCESS_ERROR, cause);
    }
}
