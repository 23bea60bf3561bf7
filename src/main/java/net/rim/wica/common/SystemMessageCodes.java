/*
 * Holds each system message code as a named constant and turns a code back into a readable name;
 * the class has only static members and cannot be instantiated.
 */
package net.rim.wica.common;

/**
 * The message codes of the system messages between device and server.
 */
public final class SystemMessageCodes
{
    /**
     * The codes are not contiguous: 1 to 5 and 9, then 128 to 133 without 131, then 512 to 517. A
     * new code must not reuse a value, because toString switches on them and duplicate case labels
     * do not compile.
     */
    public static final int HEARTBEAT = 1;
    public static final int FLOW_CONTROL = 2;
    public static final int RE_STATUS_QUERY = 3;
    public static final int RE_STATUS = 4;
    public static final int PUSH_POLICIES = 5;
    public static final int PUSH_REFRESH_KEY = 9;
    public static final int PUSH_WICLET_UPGRADE = 128;
    public static final int PUSH_DESTROY_WICLET = 129;
    public static final int PUSH_QUARANTINE_WICLET = 130;
    public static final int LIFECYCLE_STATUS = 132;
    public static final int PUSH_WICLET_INSTALL = 133;
    public static final int USER_AUTHENTICATION_REQUEST = 512;
    public static final int USER_AUTHENTICATION_RESPONSE = 513;
    public static final int USER_AUTHENTICATION_CANCEL = 514;
    public static final int PROVISIONING_REQUEST = 515;
    public static final int PROVISIONING_RESPONSE = 516;
    public static final int PROVISIONING_ERROR_RESPONSE = 517;

    private SystemMessageCodes()
    {
    }

    /**
     * @return the name of the system message code, or the code itself if it has no name
     */
    public static String toString(int code)
    {
        // Maps each named code to its name. Names for codes up to 133 start with "sys" and those
        // from 512 do not; for example, 130 gives "sysPushQuarantineWiclet".
        switch (code)
        {
        case HEARTBEAT: return "sysHeartbeat";
        case FLOW_CONTROL: return "sysFlowControl";
        case RE_STATUS_QUERY: return "sysREStatusQuery";
        case RE_STATUS: return "sysREStatus";
        case PUSH_POLICIES: return "sysPushPolicies";
        case PUSH_REFRESH_KEY: return "sysPushRefreshKey";
        case PUSH_WICLET_UPGRADE: return "sysPushWicletUpgrade";
        case PUSH_DESTROY_WICLET: return "sysPushDestroyWiclet";
        case PUSH_QUARANTINE_WICLET: return "sysPushQuarantineWiclet";
        case LIFECYCLE_STATUS: return "sysLifecycleStatus";
        case PUSH_WICLET_INSTALL: return "sysPushWicletInstall";
        case USER_AUTHENTICATION_REQUEST: return "userAuthenticationRequest";
        case USER_AUTHENTICATION_RESPONSE: return "userAuthenticationResponse";
        case USER_AUTHENTICATION_CANCEL: return "userAuthenticationCancel";
        case PROVISIONING_REQUEST: return "provisioningRequest";
        case PROVISIONING_RESPONSE: return "provisioningResponse";
        case PROVISIONING_ERROR_RESPONSE: return "provisioningErrorResponse";
        // Any other value, such as 131 or a negative number, comes back as its decimal digits, so
        // the method never returns null and never throws.
        default: return Integer.toString(code);
        }
    }
}
