/*
 * Admin-service failure carrying an ErrorCode and, optionally, the Throwable that caused it.
 */
package net.rim.wica.ag.services.admin;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

/**
 * Used for AdminException
 */
public class AdminException extends AGException {

    public AdminException(ErrorCode err) {
        super(err);
    }

    public AdminException(ErrorCode err, Throwable th) {
        super(err, th);
    }
}
