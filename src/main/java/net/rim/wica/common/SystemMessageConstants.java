package net.rim.wica.common;

/**
 * Constants used in system protocol messages.
 */
public final class SystemMessageConstants
{
    // the system ID to indicate that a message came from the system rather then a Wiclet.
    public static final long SYSTEM_ID = 0;
    
    // values for reStatusCode in RE_UPGRADE_STATUS
    public static final int RE_UPGRADE_STATUS_COMP_SUCCESS = 0;
    public static final int RE_UPGRADE_STATUS_COMP_NOT_FOUND = 1;
    public static final int RE_UPGRADE_STATUS_COMP_NO_SPACE = 2;
    public static final int RE_UPGRADE_STATUS_COMP_COD_FAILURE = 3;
    public static final int RE_UPGRADE_STATUS_COMP_MISC = 4;
    
    // values for reGeneralStatusCode in RE_UPGRADE_STATUS
    public static final int RE_UPGRADE_STATUS_SUCCESS = 0;
    public static final int RE_UPGRADE_STATUS_FAILURE = 1;
    
    // values for status in RE_STATUS_WICLET
    public static final int RE_STATUS_WICLET_SUCCESS_OPERATIONAL = 0;
    public static final int RE_STATUS_WICLET_SUCCESS_QUARANTINED = 1;
    public static final int RE_STATUS_WICLET_SUCCESS_SUSPENDED = 2;
    
    // values for notifyThreshold in RE_STATUS_WICLET
    public static final boolean RE_STATUS_STORE_THRESHOLD_PROMPTED = false;
    public static final boolean RE_STATUS_STORE_THRESHOLD_UNPROMPTED = true;
    
    // values for suspendAction in RE_SUSPEND_WICLET
    public static final boolean RE_SUSPEND_ACTION_SUSPEND = true;
    public static final boolean RE_SUSPEND_ACTION_RESUME = false;
    
    // values for actionTag in LS_NOTIFY
    public static final int UPGRADE_ACTION_AVAILABLE = 0;
    public static final int UPGRADE_ACTION_REQUIRED = 1;
    public static final int UPGRADE_ACTION_PUSH = 2;
    public static final int INSTALL_WICLET_REQUIRED = 3;
    public static final int INSTALL_WICLET_RECOMMENDED = 4;
    
    // values for immediateAction in LS_DESTROY
    public static final boolean DESTROY_NON_GRACEFUL = false;
    public static final boolean DESTROY_GRACEFUL = true;
    
    // values for actionTag in LS_COMPLETION_STATE. 
    public static final int LS_ACTION_PROVISIONING = 0;
    public static final int LS_ACTION_UPGRADE = 1;
    public static final int LS_ACTION_DELETE = 2;
    public static final int LS_ACTION_NOTIFICATION = 3;
    
    // values for generalStatusCode in LS_COMPLETION_STATE
    public static final int LS_STATUS_PROV_SUCCESS = 900;
    public static final int LS_STATUS_PROV_MEMORY_ERROR = 901;
    public static final int LS_STATUS_PROV_USER_CANCELLED = 902;
    public static final int LS_STATUS_PROV_INVALID_DD = 906;
    public static final int LS_STATUS_PROV_INCOMPATIBLE_VERSION = 951;
    public static final int LS_STATUS_PROV_RETRIEVAL_ERROR = 954;
    public static final int LS_STATUS_PROV_INVALID_WICLET_PACKAGE_ERROR = 955; 

    // values for status in LS_COMPLETION_STATE.
    public static final int LS_STATUS_DESTROY_SUCCESS = 0;
    public static final int LS_STATUS_DESTROY_NOT_FOUND = 1;

    
    // values for reason in LS_NOTIFY
    public static final int LS_STATUS_NOTIFY_INTERNAL_ERROR = 0;
    public static final int LS_STATUS_NOTIFY_Q_THRESHOLD = 1;
    
    // values for action in LS_QUARANTINE
    public static final boolean QUARANTINE_ACTION_QUARANTINE = true;
    public static final boolean QUARANTINE_ACTION_UNQUARANTINE = false;

    // values for flowControlState in RE_FLOW_CONTROL
    public static final int FLOW_CONTROL_STATE_SEND_ALL = 0;
    public static final int FLOW_CONTROL_STATE_SUSPEND_FOREGROUND = 1;
    public static final int FLOW_CONTROL_STATE_SUSPEND_ALL = 2;

    // values for authenticationScheme in AUTHENTICATION_REQUEST
    public static final int AUTHENTICATION_SCHEME_BASIC = 0;
    public static final int AUTHENTICATION_SCHEME_NTLM = 1;
    
    // values for type in AUTHENTICATION_REQUEST
    public static final int AUTHENTICATION_TYPE_TARGET = 0;
    public static final int AUTHENTICATION_TYPE_PROXY = 1;
}
