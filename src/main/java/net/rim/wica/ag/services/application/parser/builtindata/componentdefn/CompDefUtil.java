/*
 * Maps numeric ids of built-in standard components and enumerations to their names through two
 * lookup tables, each indexed from the start of its id range.
 */
package net.rim.wica.ag.services.application.parser.builtindata.componentdefn;

public class CompDefUtil
{
    private static final short COMP_DEF_ID_RANGE_START = 1;
    
    private static final short COMP_DEF_ID_RANGE_END   = 127;
    
    private static final String[] COMP_DEF_NAMES     = {
        "Address" /* 1*/ , 
        "Contact" /* 2*/ ,
        "Event" /* 3 */ ,
        "RepeatRule" /* 4 */ , 
        "Task" /* 5 */ , 
        "Attendee" /* 6 */ , 
        "Message" /* 7 */ ,
        "DeviceInfo" /* 8 */ ,
        "Memo" /* 9 */
    };
    
    private static final short COMP_ENUM_ID_RANGE_START = 128;
    
    private static final short COMP_ENUM_ID_RANGE_END   = 255;
    
    private static final String[] COMP_ENUM_NAMES    = {
        "STATUS" /* 128 */ , 
        "REPEAT_RULE_FREQUENCY" /* 129 */ , 
        "PRIORITY" /* 130 */ , 
        "FREEBUSY" /* 131 */ , 
        "ATTENDEE_TYPE" /* 132 */ , 
        "FOLDER" /* 133 */ , 
        "APP_TYPE" /* 134 */ , 
        "CALENDAR_VIEW" /* 135 */ , 
        "EMAIL_VIEW" /* 136 */ , 
    };

    /**
     * Subtracts the range start to get the table index: id 3 gives index 2, "Event", and id 130
     * gives index 2 in the enumeration table, "PRIORITY". Ids outside both ranges, such as 0 or
     * 256, throw IllegalArgumentException with the id as its message.
     */
    public static String stdCompID2Name(int stdCompID) throws IllegalArgumentException
    {
        String cmpName;
        
        if (COMP_DEF_ID_RANGE_START <= stdCompID && stdCompID <= COMP_DEF_ID_RANGE_END
                && stdCompID - COMP_DEF_ID_RANGE_START < COMP_DEF_NAMES.length) {
            cmpName = COMP_DEF_NAMES[stdCompID - COMP_DEF_ID_RANGE_START];
        } else if (COMP_ENUM_ID_RANGE_START <= stdCompID && stdCompID <= COMP_ENUM_ID_RANGE_END
                && stdCompID - COMP_ENUM_ID_RANGE_START < COMP_ENUM_NAMES.length) {
            cmpName = COMP_ENUM_NAMES[stdCompID - COMP_ENUM_ID_RANGE_START];
        } else {
            throw new IllegalArgumentException(Integer.toString(stdCompID));
        }
        
        return cmpName;
    }
    
}
