/*
 * One JDBC driver the server knows, in the column order of the JDBC_DRIVER table. Axis bean of the
 * admin web service.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;
import java.util.Calendar;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

/**
 * This class is registered as a bean because it has no fromValue(String). Each of its nine
 * properties is written through its getter and read back through its setter.
 */
public class DatabaseDriverInfo implements Serializable {
    private String _driverID;
    private String _className;
    private DbDriverType _type;
    private String _description;
    private String _downloadURL;
    private String _locationPath;
    private String _jarName;
    private boolean _modifyNotAllowed;
    private Calendar _modificationTime;

    /**
     * The bean deserializer builds the object through this constructor before it calls the
     * setters.
     */
    public DatabaseDriverInfo() {
    }

    /**
     * Each argument is assigned to the field of the same name, in the listed order, with no
     * checks. Null strings, a null type and a null Calendar are kept, and the Calendar and
     * DbDriverType are stored by reference rather than copied.
     */
    public DatabaseDriverInfo(String driverID, String className, DbDriverType type, String description, String downloadURL, String locationPath, String jarName, boolean modifyNotAllowed, Calendar modificationTime) {
        _driverID = driverID;
        _className = className;
        _type = type;
        _description = description;
        _downloadURL = downloadURL;
        _locationPath = locationPath;
        _jarName = jarName;
        _modifyNotAllowed = modifyNotAllowed;
        _modificationTime = modificationTime;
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

    public String getDownloadURL() {
        return _downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        _downloadURL = downloadURL;
    }

    public String getLocationPath() {
        return _locationPath;
    }

    public void setLocationPath(String locationPath) {
        _locationPath = locationPath;
    }

    public String getJarName() {
        return _jarName;
    }

    public void setJarName(String jarName) {
        _jarName = jarName;
    }

    /**
     * The is prefix is the getter form for the primitive boolean modifyNotAllowed, which is false
     * unless set.
     */
    public boolean isModifyNotAllowed() {
        return _modifyNotAllowed;
    }

    public void setModifyNotAllowed(boolean modifyNotAllowed) {
        _modifyNotAllowed = modifyNotAllowed;
    }

    /**
     * This Calendar is sent as xsd:dateTime. The getter hands out the stored object, so changing
     * it changes this bean.
     */
    public Calendar getModificationTime() {
        return _modificationTime;
    }

    public void setModificationTime(Calendar modificationTime) {
        _modificationTime = modificationTime;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(DatabaseDriverInfo.class, true);

    static {
        // Static code runs in text order, so typeDesc exists here. The QName names the type
        // DatabaseDriverInfo in the admin namespace.
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "DatabaseDriverInfo"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        // Axis calls this by reflection through TypeDesc.getTypeDescForClass.
        return typeDesc;
    }
}
