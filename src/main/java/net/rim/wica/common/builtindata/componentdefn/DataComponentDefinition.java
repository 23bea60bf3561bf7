/*
 * The definition of a built-in data component: its name and, by position, the name, type and
 * reference of each field. A type is one of the TYPE_ codes, with ARRAY added for an array
 * field; the reference of a component field is the StdCompDefID of its component, of an
 * enumeration field the id of its enumeration, and -1 for any other field.
 */
package net.rim.wica.common.builtindata.componentdefn;

public abstract class DataComponentDefinition
{
    public static final int TYPE_BOOLEAN = 0;
    public static final int TYPE_INTEGER = 1;
    public static final int TYPE_DECIMAL = 2;
    public static final int TYPE_STRING = 3;
    public static final int TYPE_DATE = 4;
    public static final int TYPE_ENUMERATION = 5;
    public static final int TYPE_DATA = 6;
    public static final int TYPE_LONG = 8;
    public static final int TYPE_BINARY = 10;
    public static final int ARRAY = 0x8000;

    protected static final int NO_REFERENCE = -1;

    private String _componentName;
    private String[] _fieldNames;
    private int[] _fieldTypes;
    private int[] _fieldReferences;

    protected DataComponentDefinition(String componentName, String[] fieldNames, int[] fieldTypes, int[] fieldReferences)
    {
        _componentName = componentName;
        _fieldNames = fieldNames;
        _fieldTypes = fieldTypes;
        _fieldReferences = fieldReferences;
    }

    public String getComponentName()
    {
        return _componentName;
    }

    public int getNumFields()
    {
        return _fieldNames.length;
    }

    public String[] getFieldNames()
    {
        return _fieldNames;
    }

    public int getFieldType(int index)
    {
        return _fieldTypes[index];
    }

    public int getFieldReferenceType(int index)
    {
        return _fieldReferences[index];
    }
}
