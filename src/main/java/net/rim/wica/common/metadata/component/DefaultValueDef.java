/*
 * Gives per-field default values keyed by field handle. hasDefaultValue reports whether a default
 * exists, and a typed getter reads it as an object or a primitive.
 */
package net.rim.wica.common.metadata.component;

public interface DefaultValueDef {

    public abstract boolean hasDefaultValue(int fieldHandle);

    public abstract Object getObjectDefaultValue(int fieldHandle);

    public abstract int getIntDefaultValue(int fieldHandle);

    public abstract boolean getBooleanDefaultValue(int fieldHandle);

    public abstract double getDoubleDefaultValue(int fieldHandle);

    public abstract long getLongDefaultValue(int fieldHandle);

}
