/*
 * Signals a missing admin policy, always with the code ADMIN_POLICY_NOT_FOUND, and can record the
 * policy ID or name it was looked up by so they appear in log output.
 */
package net.rim.wica.ag.services.admin;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogMessage;

public class AdminPolicyNotFoundException extends AGException {

    private long _id = -1;
    private String _pName;

    /**
     * The err argument is not passed on; the code is ADMIN_POLICY_NOT_FOUND whatever is given.
     */
    public AdminPolicyNotFoundException(ErrorCode err, Throwable th) {

        super(ErrorCode.ADMIN_POLICY_NOT_FOUND, th);
    }

    public AdminPolicyNotFoundException() {
        super(ErrorCode.ADMIN_POLICY_NOT_FOUND);
    }

    public AdminPolicyNotFoundException(long id) {
        super(ErrorCode.ADMIN_POLICY_NOT_FOUND);
        _id = id;
    }

    public AdminPolicyNotFoundException(String name) {
        super(ErrorCode.ADMIN_POLICY_NOT_FOUND);
        _pName = name;
    }

    @Override
    public void writeParamsToLogMessage(LogMessage logMessage) {
        // The ID is logged only when positive, so the default -1 and an ID of 0 are left out; the
        // name is logged only when it is not null.
        if (_id > 0) {
            logMessage.addParm(ErrorCode.PARM_POLICY_ID, _id);
        }
        if (_pName != null) {
            logMessage.addParm(ErrorCode.PARM_POLICY_NAME, _pName);
        }
    }
}
