/*
 * Defines the built-in Attendee component as one shared instance with two string fields and one
 * enumeration field.
 */
package net.rim.wica.common.builtindata.componentdefn;

/**
 * The built-in Attendee component: a person invited to a calendar entry.
 */
public final class AttendeeCompDef extends DataComponentDefinition
{
    private static final AttendeeCompDef INSTANCE = new AttendeeCompDef();

    private AttendeeCompDef()
    {
        // type, at index 2, takes ENUM_DEF_ID_ATTENDEE_TYPE values, where ORGANIZER is 0, REQUIRED
        // 1 and OPTIONAL 2.
        super("Attendee",
              new String[] { "name", "address", "type" },
              new int[] { TYPE_STRING, TYPE_STRING, TYPE_ENUMERATION },
              new int[] { NO_REFERENCE, NO_REFERENCE, StdCompDefID.ENUM_DEF_ID_ATTENDEE_TYPE });
    }

    public static AttendeeCompDef getInstance()
    {
        return INSTANCE;
    }
}
