/*
 * Interface for reading, writing, testing and measuring values addressed by a data model Path.
 */
package net.rim.wica.ag.base.datamodel;

public interface DataModel
{
    public void setValue( Path path, Object value );
    public Object getValue( Path path );
    public boolean hasValue( Path path );
    public int getLength( Path aPath );
    public boolean containsValue( Path path );
}
