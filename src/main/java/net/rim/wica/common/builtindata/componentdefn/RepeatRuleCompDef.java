/*
 * Defines the built-in RepeatRule component as one shared instance; Event nests it through its
 * repeatRule field.
 */
package net.rim.wica.common.builtindata.componentdefn;

/**
 * The built-in RepeatRule component: how a calendar entry repeats.
 */
public final class RepeatRuleCompDef extends DataComponentDefinition
{
    private static final RepeatRuleCompDef INSTANCE = new RepeatRuleCompDef();

    private RepeatRuleCompDef()
    {
        // Only frequency has a reference, to the ENUM_DEF_ID_REPEAT_RULE_FREQUENCY enumeration,
        // where DAILY is 0 and YEARLY is 3. The other fields are integers, except end, which is a
        // date.
        super("RepeatRule",
              new String[] {
                  "frequency", "interval", "count", "end", "daysInWeek", "dayInMonth",
                  "monthInYear"
              },
              new int[] {
                  TYPE_ENUMERATION, TYPE_INTEGER, TYPE_INTEGER, TYPE_DATE, TYPE_INTEGER,
                  TYPE_INTEGER, TYPE_INTEGER
              },
              new int[] {
                  StdCompDefID.ENUM_DEF_ID_REPEAT_RULE_FREQUENCY, NO_REFERENCE, NO_REFERENCE,
                  NO_REFERENCE, NO_REFERENCE, NO_REFERENCE, NO_REFERENCE
              });
    }

    public static RepeatRuleCompDef getInstance()
    {
        return INSTANCE;
    }
}
