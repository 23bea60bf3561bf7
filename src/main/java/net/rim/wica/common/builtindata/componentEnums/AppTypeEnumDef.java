/*
 * Defines the APP_TYPE enumeration of eight application type names. Each name's integer value is
 * its position in the name array, so MDS is 0 and TASKS is 7, and GetEnumID reports the matching
 * ID from StdCompDefID.
 */
package net.rim.wica.common.builtindata.componentEnums;

import net.rim.device.api.util.ToIntHashtable;
import net.rim.wica.common.builtindata.componentdefn.StdCompDefID;

public final class AppTypeEnumDef extends EnumDefinition
{
    public static final String APP_TYPE_MDS = "MDS";
    public static final String APP_TYPE_JAVA = "JAVA";
    public static final String APP_TYPE_ADDRESSBOOK = "ADDRESSBOOK";
    public static final String APP_TYPE_CALENDAR = "CALENDAR";
    public static final String APP_TYPE_EMAIL = "EMAIL";
    public static final String APP_TYPE_MAPS = "MAPS";
    public static final String APP_TYPE_PHONE = "PHONE";
    public static final String APP_TYPE_TASKS = "TASKS";

    public static final String APP_TYPE_ENUM_NAME = "APP_TYPE";

    public AppTypeEnumDef()
    {
        // each name maps to its position in the array, starting at zero
        _enumNames = new String[] {
            APP_TYPE_MDS,           //0
            APP_TYPE_JAVA,          //1
            APP_TYPE_ADDRESSBOOK,   //2
            APP_TYPE_CALENDAR,      //3
            APP_TYPE_EMAIL,         //4
            APP_TYPE_MAPS,          //5
            APP_TYPE_PHONE,         //6
            APP_TYPE_TASKS          //7
        };

        int numEnums = _enumNames.length;
        // The table is sized at one and a half times the entry count, here 8 + (8 >> 1) = 12, so
        // all eight names fit without the table growing.
        _enumValues = new ToIntHashtable(numEnums + (numEnums >> 1));

        // Each stored value must stay equal to its array index, so reordering the array changes
        // every integer that callers get back.
        for(int ii = 0; ii < numEnums; ii++)
            _enumValues.put(_enumNames[ii], ii);

        _enumName = APP_TYPE_ENUM_NAME;
    }

    public int GetEnumID()
    {
        return StdCompDefID.ENUM_DEF_ID_APP_TYPE;
    }
}
