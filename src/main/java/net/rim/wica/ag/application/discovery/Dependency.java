/*
 * One dependency of an application: the name, numeric type and version of what it needs.
 */
package net.rim.wica.ag.application.discovery;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

public class Dependency implements Serializable {
    private String _name;
    private int _type;
    private String _version;

    public Dependency() {
    }

    public Dependency(String name, int type, String version) {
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

    /**
     * True when the name and version the registry stores are present.
     */
    public boolean isValid() {
        return _name != null && _version != null;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(Dependency.class, true);

    static {
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/enterprise/discovery", "Dependency"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
