/*
 * Describes a component's fields. getFieldHandle turns a field name into a handle, and that handle
 * is the key for access type, field type, reference type and default values.
 */
package net.rim.wica.common.metadata.component;

public interface ComponentDef {

    public abstract int getId();

    public abstract int getFieldHandle(String fieldName);

    public abstract int getAccessType(int fieldHandle);

    public abstract int getNumFields();

    public abstract int getFieldType(int fieldHandle);

    public abstract int getFieldReferenceType(int fieldHandle);

    public abstract DefaultValueDef getDefaultValues();

    public abstract boolean isPersistable();

}
