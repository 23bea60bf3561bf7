/*
 * Defines the built-in Task component as one shared instance with seven fields.
 */
package net.rim.wica.common.builtindata.componentdefn;

/**
 * The built-in Task component: a to-do entry.
 */
public final class TaskCompDef extends DataComponentDefinition
{
    private static final TaskCompDef INSTANCE = new TaskCompDef();

    private TaskCompDef()
    {
        // priority and status refer to separate enumerations: priority is HIGH 0, NORMAL 1 and LOW
        // 2, and status runs from NOT_STARTED 0 to DEFERRED 4. due and reminder are dates.
        super("Task",
              new String[] { "uid", "summary", "due", "priority", "status", "reminder", "notes" },
              new int[] {
                  TYPE_STRING, TYPE_STRING, TYPE_DATE, TYPE_ENUMERATION, TYPE_ENUMERATION,
                  TYPE_DATE, TYPE_STRING
              },
              new int[] {
                  NO_REFERENCE, NO_REFERENCE, NO_REFERENCE, StdCompDefID.ENUM_DEF_ID_PRIORITY,
                  StdCompDefID.ENUM_DEF_ID_STATUS, NO_REFERENCE, NO_REFERENCE
              });
    }

    public static TaskCompDef getInstance()
    {
        return INSTANCE;
    }
}
