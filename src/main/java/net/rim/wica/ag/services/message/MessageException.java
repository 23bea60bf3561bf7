/*
 * Message-service failure carrying an ErrorCode and, optionally, the Throwable that caused it;
 * thrown when a message to or from a device cannot be built, bundled or debundled.
 */
package net.rim.wica.ag.services.message;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

/**
 * Used for MessageException
 */
public class MessageException extends AGException {

    public MessageException(ErrorCode err) {
        super(err);
    }

    public MessageException(ErrorCode err, Throwable th) {
        super(err, th);
    }
}
