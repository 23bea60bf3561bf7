/*
 * Defines the CALENDAR_VIEW enumeration of six view names, each mapped to its array index, so
 * DEFAULT is 0 and AGENDA is 5.
 */
package net.rim.wica.common.builtindata.componentEnums;

import net.rim.device.api.util.ToIntHashtable;
import net.rim.wica.common.builtindata.componentdefn.StdCompDefID;

public final class CalendarViewEnumDef extends EnumDefinition
{
    /**
     * These names are private, so callers reach them only through getEnum or the lookup table
     * built below.
     */
    private static final String CALENDAR_VIEW_DEF = "DEFAULT";
    private static final String CALENDAR_VIEW_NEW = "NEW";
    private static final String CALENDAR_VIEW_DAY = "DAY";
    private static final String CALENDAR_VIEW_WEEK = "WEEK";
    private static final String CALENDAR_VIEW_MONTH = "MONTH";
    private static final String CALENDAR_VIEW_AGENDA = "AGENDA";

    public static final String CALENDAR_VIEW_ENUM_NAME = "CALENDAR_VIEW";

    public CalendarViewEnumDef()
    {
        _enumNames = new String[] {
            CALENDAR_VIEW_DEF,      //0
            CALENDAR_VIEW_NEW,      //1
            CALENDAR_VIEW_DAY,      //2
            CALENDAR_VIEW_WEEK,     //3
            CALENDAR_VIEW_MONTH,    //4
            CALENDAR_VIEW_AGENDA    //5
        };

        int numEnums = _enumNames.length;
        // The initial capacity is 6 + (6 >> 1) = 9, which leaves room above the six entries.
        _enumValues = new ToIntHashtable(numEnums + (numEnums >> 1));

        // Inserting the names in array order keeps each value equal to its index.
        for(int ii = 0; ii < numEnums; ii++)
            _enumValues.put(_enumNames[ii], ii);

        _enumName = CALENDAR_VIEW_ENUM_NAME;
    }

    public int GetEnumID()
    {
        return StdCompDefID.ENUM_DEF_ID_CALENDAR_VIEW;
    }
}
