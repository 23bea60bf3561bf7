/*
 * One named general server setting with its value as text. Axis bean of the admin web service.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

/**
 * Pairs a setting name from ServerConfigProperty with a PropertyType. The value is held as a
 * String whatever that type is, so numbers and flags travel as text.
 */
public class GeneralSetting implements Serializable {
    private ServerConfigProperty _name;
    private PropertyType _type;
    private String _value;

    public GeneralSetting() {
    }

    /**
     * Stores all three fields as given and never checks that the value text fits the type.
     */
    public GeneralSetting(ServerConfigProperty name, PropertyType type, String value) {
        _name = name;
        _type = type;
        _value = value;
    }

    public ServerConfigProperty getName() {
        return _name;
    }

    public void setName(ServerConfigProperty name) {
        _name = name;
    }

    public PropertyType getType() {
        return _type;
    }

    public void setType(PropertyType type) {
        _type = type;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        _value = value;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(GeneralSetting.class, true);

    static {
        // Registers the XML type name Axis uses for this bean.
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "GeneralSetting"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
