/*
 * Extends ComponentDef with key information and per-field persistence, using the same field
 * handles that getFieldHandle returns.
 */
package net.rim.wica.common.metadata.component;

public interface DataComponentDef extends ComponentDef {

    public abstract boolean hasKey();

    public abstract int[] getKeyFields();
    
    public abstract boolean isKeyField(int fieldHandle);

    public abstract boolean isPersistable(int fieldHandle);
    
    public abstract boolean isBuiltinComponent();
}
