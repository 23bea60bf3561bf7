/*
 * Defines the EMAIL_VIEW enumeration of seven view names, each mapped to its array index from
 * DEFAULT at 0 to NEW_MMS at 6, and identifies it by ENUM_DEF_ID_EMAIL_VIEW.
 */
package net.rim.wica.common.builtindata.componentEnums;

import net.rim.device.api.util.ToIntHashtable;
import net.rim.wica.common.builtindata.componentdefn.StdCompDefID;

public final class EmailViewEnumDef extends EnumDefinition
{
    /**
     * DEFAULT and NEW also appear in CalendarViewEnumDef, but each definition keeps its own table,
     * so one name can map to different integers: NEW is 1 there and 3 here.
     */
    private static final String EMAIL_VIEW_DEF = "DEFAULT";
    private static final String EMAIL_VIEW_SAVED = "SAVED";
    private static final String EMAIL_VIEW_SEARCH = "SEARCH";
    private static final String EMAIL_VIEW_NEW = "NEW";
    private static final String EMAIL_VIEW_NEW_PIN = "NEW_PIN";
    private static final String EMAIL_VIEW_NEW_SMS = "NEW_SMS";
    private static final String EMAIL_VIEW_NEW_MMS = "NEW_MMS";

    public static final String EMAIL_VIEW_ENUM_NAME = "EMAIL_VIEW";

    public EmailViewEnumDef()
    {
        _enumNames = new String[] {
            EMAIL_VIEW_DEF,          //0
            EMAIL_VIEW_SAVED,        //1
            EMAIL_VIEW_SEARCH,       //2
            EMAIL_VIEW_NEW,          //3
            EMAIL_VIEW_NEW_PIN,      //4
            EMAIL_VIEW_NEW_SMS,      //5
            EMAIL_VIEW_NEW_MMS       //6
        };

        int numEnums = _enumNames.length;
        // The capacity is 7 + (7 >> 1) = 10 for the seven entries.
        _enumValues = new ToIntHashtable(numEnums + (numEnums >> 1));

        for(int ii = 0; ii < numEnums; ii++)
            _enumValues.put(_enumNames[ii], ii);

        _enumName = EMAIL_VIEW_ENUM_NAME;
    }

    public int GetEnumID()
    {
        return StdCompDefID.ENUM_DEF_ID_EMAIL_VIEW;
    }
}
