/*
 * Base class for the built-in enumerations. Each subclass constructor fills the name array, the
 * name-to-index table and the enumeration name, and the accessors here then read them.
 */
package net.rim.wica.common.builtindata.componentEnums;

import net.rim.device.api.util.ToIntHashtable;

public abstract class EnumDefinition
{

    protected String[] _enumNames;
    protected String _enumName;
    ToIntHashtable _enumValues;

    public abstract int GetEnumID();

    public String getEnumName()
    {
        return _enumName;
    }

    public String[] getEnum()
    {
        return _enumNames;
    }

    public boolean isValidEnumValue(String nm)
    {
        return _enumValues.containsKey(nm);
    }

    public int getEnumValueAsInt(String nm)
    {
        return _enumValues.get(nm);
    }
}
