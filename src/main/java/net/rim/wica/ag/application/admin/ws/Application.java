/*
 * One installed application as the Admin service reports it. Axis bean of the admin web service.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;
import java.util.Calendar;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

/**
 * BindingStub registers this class as a bean because it lacks fromValue(String), so its twelve
 * properties go through the getters and setters below.
 */
public class Application implements Serializable {
    private long _id;
    private String _name;
    private String _uri;
    private String _version;
    private String _locale;
    private String _vendor;
    private String _type;
    private boolean _multiDomain;
    private Calendar _provisionDate;
    private int _devicesInstalled;
    private int _subscriptions;
    private MsgDeliveryMode _msgDeliveryMode;

    /**
     * The bean deserializer creates the instance through this constructor before it calls any
     * setter.
     */
    public Application() {
    }

    public long getID() {
        return _id;
    }

    public void setID(long id) {
        _id = id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getUri() {
        return _uri;
    }

    public void setUri(String uri) {
        _uri = uri;
    }

    public String getVersion() {
        return _version;
    }

    public void setVersion(String version) {
        _version = version;
    }

    public String getLocale() {
        return _locale;
    }

    public void setLocale(String locale) {
        _locale = locale;
    }

    public String getVendor() {
        return _vendor;
    }

    public void setVendor(String vendor) {
        _vendor = vendor;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    /**
     * The is prefix is a valid getter form for a primitive boolean, so multiDomain is found as a
     * property like the others.
     */
    public boolean isMultiDomain() {
        return _multiDomain;
    }

    public void setMultiDomain(boolean multiDomain) {
        _multiDomain = multiDomain;
    }

    public Calendar getProvisionDate() {
        return _provisionDate;
    }

    /**
     * The Calendar is stored by reference, not copied, so later changes the caller makes to it
     * also change this bean. Axis writes a Calendar as an xsd:dateTime.
     */
    public void setProvisionDate(Calendar provisionDate) {
        _provisionDate = provisionDate;
    }

    /**
     * This is a primitive int, so a message without devicesInstalled leaves 0 and cannot tell an
     * unknown count from none. Subscriptions behaves the same way.
     */
    public int getDevicesInstalled() {
        return _devicesInstalled;
    }

    public void setDevicesInstalled(int devicesInstalled) {
        _devicesInstalled = devicesInstalled;
    }

    public int getSubscriptions() {
        return _subscriptions;
    }

    public void setSubscriptions(int subscriptions) {
        _subscriptions = subscriptions;
    }

    public MsgDeliveryMode getMsgDeliveryMode() {
        return _msgDeliveryMode;
    }

    public void setMsgDeliveryMode(MsgDeliveryMode msgDeliveryMode) {
        _msgDeliveryMode = msgDeliveryMode;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(Application.class, true);

    static {
        // This block runs after the typeDesc initializer because static code executes in text
        // order. Without this QName, BindingStub would name the type Application in the stub's own
        // namespace.
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "Application"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        // Found by reflection through TypeDesc.getTypeDescForClass.
        return typeDesc;
    }
}
