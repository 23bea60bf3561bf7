/*
 * Defines the built-in Event component as one shared instance with eleven fields, two of which
 * nest other built-in components.
 */
package net.rim.wica.common.builtindata.componentdefn;

/**
 * The built-in Event component: a calendar entry.
 */
public final class EventCompDef extends DataComponentDefinition
{
    private static final EventCompDef INSTANCE = new EventCompDef();

    private EventCompDef()
    {
        // freeBusy takes ENUM_DEF_ID_FREE_BUSY values, where BUSY is 2. repeatRule holds one
        // RepeatRule component, while attendees, typed TYPE_DATA | ARRAY, holds any number of
        // Attendee components. reminder is an integer here, unlike the date-typed reminder of
        // Task.
        super("Event",
              new String[] {
                  "uid", "summary", "location", "start", "end", "allDay", "freeBusy", "reminder",
                  "repeatRule", "attendees", "notes"
              },
              new int[] {
                  TYPE_STRING, TYPE_STRING, TYPE_STRING, TYPE_DATE, TYPE_DATE, TYPE_BOOLEAN,
                  TYPE_ENUMERATION, TYPE_INTEGER, TYPE_DATA, TYPE_DATA | ARRAY, TYPE_STRING
              },
              new int[] {
                  NO_REFERENCE, NO_REFERENCE, NO_REFERENCE, NO_REFERENCE, NO_REFERENCE,
                  NO_REFERENCE, StdCompDefID.ENUM_DEF_ID_FREE_BUSY, NO_REFERENCE,
                  StdCompDefID.COMP_DEF_ID_REPEAT_RULE, StdCompDefID.COMP_DEF_ID_ATTENDEE,
                  NO_REFERENCE
              });
    }

    public static EventCompDef getInstance()
    {
        return INSTANCE;
    }
}
