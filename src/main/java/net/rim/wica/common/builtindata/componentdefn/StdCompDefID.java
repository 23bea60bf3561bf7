/*
 * Holds the numeric IDs for built-in component definitions and enumeration definitions. Component
 * IDs run from 1 to 9 and enumeration IDs start at 128, so the two ranges never overlap.
 */
package net.rim.wica.common.builtindata.componentdefn;

public interface StdCompDefID {

	public static final int COMP_DEF_ID_ADDRESS         = 1;
    public static final int COMP_DEF_ID_CONTACT         = 2;
    public static final int COMP_DEF_ID_EVENT           = 3;
    public static final int COMP_DEF_ID_REPEAT_RULE     = 4;
    public static final int COMP_DEF_ID_TASK            = 5;
    public static final int COMP_DEF_ID_ATTENDEE        = 6;
    public static final int COMP_DEF_ID_MESSAGE         = 7;
    public static final int COMP_DEF_ID_DEVICE_INFO     = 8;
    public static final int COMP_DEF_ID_MEMO            = 9;
    
public static final int ENUM_BASE_MASK = 0x80;
// bit 7 is 1, and only 1, indicating that enum ids will start at 128

public static final int ENUM_DEF_ID_STATUS = ENUM_BASE_MASK;
/**
 * Each enumeration ID is an offset from ENUM_DEF_ID_STATUS, so APP_TYPE is 128 + 6 = 134,
 * CALENDAR_VIEW is 135 and EMAIL_VIEW is 136. A new entry takes the next offset.
 */
public static final int ENUM_DEF_ID_REPEAT_RULE_FREQUENCY = ENUM_DEF_ID_STATUS + 1;
public static final int ENUM_DEF_ID_PRIORITY = ENUM_DEF_ID_STATUS + 2;
public static final int ENUM_DEF_ID_FREE_BUSY = ENUM_DEF_ID_STATUS + 3;
public static final int ENUM_DEF_ID_ATTENDEE_TYPE = ENUM_DEF_ID_STATUS + 4;
public static final int ENUM_DEF_ID_EMAIL_FOLDER = ENUM_DEF_ID_STATUS + 5;
public static final int ENUM_DEF_ID_APP_TYPE = ENUM_DEF_ID_STATUS + 6;
public static final int ENUM_DEF_ID_CALENDAR_VIEW = ENUM_DEF_ID_STATUS + 7;
public static final int ENUM_DEF_ID_EMAIL_VIEW = ENUM_DEF_ID_STATUS + 8;

}
