/*
 * Write side of the compact format. Every method takes an isSpecified flag so the receiver can
 * tell an absent value from an empty or default one. Compactor writes only through this interface,
 * in the depth-first order of the mapping tree.
 */
package net.rim.wica.ag.services.transformer.compactor;

/**
 *  Purpose:
 *  Data output stream used to store compacted data using FieldType() data representation
 */
public interface DataOutputStream
{
    /** Methods used for object construction/reconstruction */

    public void writeBlobArray(boolean isSpecified, byte[][] val);
    public void writeBooleanArray( boolean isSpecified, boolean[] val);
    public void writeIntArray(boolean isSpecified, int[] val);
    public void writeLongArray( boolean isSpecified, long[] val);
    public void writeFloatArray( boolean isSpecified, float[] val);
    public void writeDoubleArray( boolean isSpecified, double[] val);
    public void writeStringArray(boolean isSpecified, String[] val);

    /**
     * Compactor passes isEmpty as true when no descendant has a value. It then writes no children
     * after this header.
     */
    public void startComponentWrite( boolean isSpecified, boolean isEmpty );
    /**
     * Header giving the number of components that follow. Compactor writes each one with
     * startComponentWrite and its fields.
     */
    public void startComponentArrayWrite( boolean isSpecified, int numOfElements );
    public void writeByte( boolean isArrayElement, boolean isNillable, boolean isSpecified, byte val  );
    public void writeBoolean( boolean isArrayElement, boolean isNillable, boolean isSpecified, boolean flag );
    public void writeInt( boolean isArrayElement, boolean isNillable, boolean isSpecified, int value );
    public void writeLong( boolean isArrayElement, boolean isNillable, boolean isSpecified, long value );
    public void writeFloat( boolean isArrayElement, boolean isNillable, boolean isSpecified, float value );
    public void writeDouble( boolean isArrayElement, boolean isNillable, boolean isSpecified, double value );
    public void writeString( boolean isArrayElement, boolean isNillable, boolean isSpecified, String value );
    public void writeBlob( boolean isArrayElement, boolean isNillable, boolean isSpecified, byte[] value );
}
