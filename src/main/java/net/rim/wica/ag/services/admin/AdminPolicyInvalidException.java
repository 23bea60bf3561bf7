/*
 * Signals an invalid client admin policy, always with the code ADMIN_INVALID_CLIENT_ADMIN_POLICY.
 */
package net.rim.wica.ag.services.admin;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;

public class AdminPolicyInvalidException extends AGException {

    public AdminPolicyInvalidException() {
        super(ErrorCode.ADMIN_INVALID_CLIENT_ADMIN_POLICY);
    }
}
