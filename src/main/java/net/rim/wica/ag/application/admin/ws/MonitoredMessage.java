/*
 * One message a monitor recorded. Axis bean of the admin web service.
 */
package net.rim.wica.ag.application.admin.ws;

import java.io.Serializable;
import java.util.Calendar;

import javax.xml.namespace.QName;

import org.apache.axis.description.TypeDesc;

/**
 * Holds one recorded message. The four enumeration fields refer to canonical instances and are
 * null until set, while the numeric fields read 0 until set.
 */
public class MonitoredMessage implements Serializable {
    private long _msgID;
    /**
     * A plain int copied as given; this class attaches no meaning to its values.
     */
    private int _msgCode;
    private MsgType _msgType;
    private MsgDirection _msgDirection;
    private String _msgSource;
    /**
     * Held by reference; the getter returns this same Calendar.
     */
    private Calendar _msgTime;
    private String _msgContent;
    private String _pin;
    private long _appID;
    private String _appURI;
    /**
     * MsgDeliveryMode has its own UNKNOWN instance, which is distinct from null here, since null
     * only shows that the setter was never called.
     */
    private MsgDeliveryMode _deliveryMode;
    private MsgSecurityMode _securityMode;
    /**
     * Independent of securityMode; setting the mode never changes this number, which reads 0 until
     * set.
     */
    private int _securityVer;

    public MonitoredMessage() {
    }

    public long getMsgID() {
        return _msgID;
    }

    public void setMsgID(long msgID) {
        _msgID = msgID;
    }

    public int getMsgCode() {
        return _msgCode;
    }

    public void setMsgCode(int msgCode) {
        _msgCode = msgCode;
    }

    public MsgType getMsgType() {
        return _msgType;
    }

    public void setMsgType(MsgType msgType) {
        _msgType = msgType;
    }

    public MsgDirection getMsgDirection() {
        return _msgDirection;
    }

    public void setMsgDirection(MsgDirection msgDirection) {
        _msgDirection = msgDirection;
    }

    public String getMsgSource() {
        return _msgSource;
    }

    public void setMsgSource(String msgSource) {
        _msgSource = msgSource;
    }

    public Calendar getMsgTime() {
        return _msgTime;
    }

    public void setMsgTime(Calendar msgTime) {
        _msgTime = msgTime;
    }

    public String getMsgContent() {
        return _msgContent;
    }

    public void setMsgContent(String msgContent) {
        _msgContent = msgContent;
    }

    public String getPIN() {
        return _pin;
    }

    public void setPIN(String pin) {
        _pin = pin;
    }

    public long getAppID() {
        return _appID;
    }

    public void setAppID(long appID) {
        _appID = appID;
    }

    public String getAppURI() {
        return _appURI;
    }

    public void setAppURI(String appURI) {
        _appURI = appURI;
    }

    public MsgDeliveryMode getDeliveryMode() {
        return _deliveryMode;
    }

    public void setDeliveryMode(MsgDeliveryMode deliveryMode) {
        _deliveryMode = deliveryMode;
    }

    public MsgSecurityMode getSecurityMode() {
        return _securityMode;
    }

    public void setSecurityMode(MsgSecurityMode securityMode) {
        _securityMode = securityMode;
    }

    public int getSecurityVer() {
        return _securityVer;
    }

    public void setSecurityVer(int securityVer) {
        _securityVer = securityVer;
    }

    // Type metadata
    private static TypeDesc typeDesc = new TypeDesc(MonitoredMessage.class, true);

    static {
        // Registers the XML type name Axis uses for this bean.
        typeDesc.setXmlType(new QName("http://rim.net/wica/ag/application/admin/ws", "MonitoredMessage"));
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        // Axis looks up this static method by name to obtain the mapping.
        return typeDesc;
    }
}
