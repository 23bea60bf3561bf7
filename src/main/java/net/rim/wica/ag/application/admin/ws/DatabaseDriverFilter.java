/*
 * Criteria for findDatabaseDriver; a null field does not narrow the search. Axis bean of the admin
 * web service.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

/**
 * BindingStub treats this class as a bean because it lacks fromValue(String), so its four
 * properties travel through getters and setters.
 */
public class DatabaseDriverFilter implements Serializable {
    private String _driverID;
    private String _className;
    /**
     * BindingStub serializes DbDriverType as an enumeration if it declares fromValue(String), and
     * as a bean otherwise.
     */
    private DbDriverType _type;
    private String _description;

    /**
     * A filter made here sets no criterion, since all four fields start null.
     */
    public DatabaseDriverFilter() {
    }

    public String getDriverID() {
        return _driverID;
    }

    public void setDriverID(String driverID) {
        _driverID = driverID;
    }

    public String getClassName() {
        return _className;
    }

    public void setClassName(String className) {
        _className = className;
    }

    public DbDriverType getType() {
        return _type;
    }

    public void setType(DbDriverType type) {
        _type = type;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(DatabaseDriverFilter.class, true);

    static {
        // This block runs after the typeDesc initializer in text order and sets the XML type
        // BindingStub uses for this class.
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "DatabaseDriverFilter"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        // Axis calls this by reflection through TypeDesc.getTypeDescForClass.
        return typeDesc;
    }
}
