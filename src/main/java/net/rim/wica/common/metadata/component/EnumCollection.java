/*
 * Offers EnumDefinition's lookups across many enumerations, with an enum ID choosing which one.
 */
package net.rim.wica.common.metadata.component;

public interface EnumCollection {

    public abstract String[] getEnum(int enumId);

    public abstract boolean isValidEnumValue(int enumId, String nm);

    public abstract int getEnumValueAsInt(int enumId, String nm);

}
