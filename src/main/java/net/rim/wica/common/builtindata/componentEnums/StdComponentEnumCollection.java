/*
 * The values of the built-in enumerations, by enumeration id (StdCompDefID.ENUM_DEF_ID_*). Each
 * value's integer is its position.
 */
package net.rim.wica.common.builtindata.componentEnums;

import java.util.HashMap;
import java.util.Map;

import net.rim.wica.common.builtindata.componentdefn.StdCompDefID;

/**
 * A single shared table from each enumeration id to its ordered value names, filled once when the
 * class loads.
 */
public final class StdComponentEnumCollection
{
    private static final StdComponentEnumCollection INSTANCE = new StdComponentEnumCollection();

    /**
     * A later put with the same id replaces the earlier values, so the six literal entries and the
     * three added definitions must all use distinct ids.
     */
    private Map<Integer, String[]> _enums = new HashMap<Integer, String[]>();

    private StdComponentEnumCollection()
    {
        // The order in each array fixes each value's integer: for STATUS, NOT_STARTED is 0 and
        // DEFERRED is 4.
        _enums.put(StdCompDefID.ENUM_DEF_ID_STATUS,
                   new String[] { "NOT_STARTED", "IN_PROGRESS", "COMPLETED", "WAITING", "DEFERRED" });
        _enums.put(StdCompDefID.ENUM_DEF_ID_REPEAT_RULE_FREQUENCY,
                   new String[] { "DAILY", "WEEKLY", "MONTHLY", "YEARLY" });
        _enums.put(StdCompDefID.ENUM_DEF_ID_PRIORITY, new String[] { "HIGH", "NORMAL", "LOW" });
        _enums.put(StdCompDefID.ENUM_DEF_ID_FREE_BUSY, new String[] { "FREE", "TENTATIVE", "BUSY", "OUT_OF_OFFICE" });
        _enums.put(StdCompDefID.ENUM_DEF_ID_ATTENDEE_TYPE, new String[] { "ORGANIZER", "REQUIRED", "OPTIONAL" });
        _enums.put(StdCompDefID.ENUM_DEF_ID_EMAIL_FOLDER, new String[] { "INBOX", "SENT", "DRAFT", "OUTBOX", "OTHER" });
        // These three take both their id and their values from EnumDefinition objects instead of
        // literal arrays.
        add(new AppTypeEnumDef());
        add(new CalendarViewEnumDef());
        add(new EmailViewEnumDef());
    }

    private void add(EnumDefinition definition)
    {
        _enums.put(definition.GetEnumID(), definition.getEnum());
    }

    public static StdComponentEnumCollection getInstance()
    {
        return INSTANCE;
    }

    /**
     * @param enumId the id of the enumeration
     * @return its values
     * @throws IllegalArgumentException if there is no enumeration of that id
     */
    public String[] getEnum(int enumId)
    {
        String[] values = _enums.get(enumId);
        // An unknown id throws instead of returning null, and the exception message is the id in
        // decimal.
        if (values == null) throw new IllegalArgumentException(Integer.toString(enumId));
        // The stored array itself is returned, so any write into it is seen by every later caller.
        return values;
    }
}
