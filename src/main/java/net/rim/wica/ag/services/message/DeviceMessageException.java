/*
 * Signals device message failures by an ErrorCode, optionally wrapping the underlying cause;
 * loadMapping declares it.
 */
package net.rim.wica.ag.services.message;

import net.rim.wica.ag.base.error.ErrorCode;

public class DeviceMessageException extends MessageException {
    public DeviceMessageException(ErrorCode errorCode) {
        super(errorCode);
    }

    public DeviceMessageException(ErrorCode errorCode, Throwable ex) {
        super(errorCode, ex);
    }
}
