/*
 * One dependency inside a v3 deployment descriptor.
 */
package net.rim.wica.ag.application.discovery.ws.common.v3;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

/**
 * Bean with one dependency's name, int type and version, field for field the same as the v2
 * DependencyItem and bound to the same XML type name.
 */
public class DependencyItem implements Serializable {
    private String _name;
    private int _type;
    private String _version;

    public DependencyItem() {
    }

    /**
     * Stores all three values as given; nothing is checked, so name and version may be null.
     */
    public DependencyItem(String name, int type, String version) {
        _name = name;
        _type = type;
        _version = version;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public int getType() {
        return _type;
    }

    public void setType(int type) {
        _type = type;
    }

    public String getVersion() {
        return _version;
    }

    public void setVersion(String version) {
        _version = version;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(DependencyItem.class, true);

    static {
        // Static initializers run in source order, so the TypeDesc declared just above is already
        // set when this line uses it.
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/enterprise/discovery", "DependencyItem"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
