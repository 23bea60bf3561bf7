/*
 * Short description of one application that the second v1 inquiry port finds, with its languages.
 */
package net.rim.wica.ag.application.discovery.ws.inquiry.v1;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

/**
 * Same six string properties as AppInfo plus a languages array, kept as a separate class with its
 * own XML type name.
 */
public class AppInfo1 implements Serializable {
    private String _id;
    private String _name;
    private String _description;
    private String _uri;
    private String _size;
    private String _version;
    private String[] _languages;

    /**
     * Leaves every property null until its setter runs.
     */
    public AppInfo1() {
    }

    /**
     * Same argument order as in AppInfo, with languages last: uri, name, description, id, size,
     * version, languages; the id is the fourth argument, not the first.
     */
    public AppInfo1(String uri, String name, String description, String id, String size, String version, String[] languages) {
        _id = id;
        _name = name;
        _description = description;
        _uri = uri;
        _size = size;
        _version = version;
        // Stores the caller's array reference without copying, so later edits to that array show
        // through getLanguages.
        _languages = languages;
    }

    public String getID() {
        return _id;
    }

    public void setID(String id) {
        _id = id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public String getUri() {
        return _uri;
    }

    public void setUri(String uri) {
        _uri = uri;
    }

    public String getSize() {
        return _size;
    }

    public void setSize(String size) {
        _size = size;
    }

    public String getVersion() {
        return _version;
    }

    public void setVersion(String version) {
        _version = version;
    }

    /**
     * Returns the stored array itself, or null when none was set.
     */
    public String[] getLanguages() {
        return _languages;
    }

    public void setLanguages(String[] languages) {
        _languages = languages;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(AppInfo1.class, true);

    static {
        // Static initializers run in source order, so typeDesc exists when this block runs.
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/enterprise/discovery", "AppInfo1"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
