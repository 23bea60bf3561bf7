/*
 * Describes one port of a WSDL service by WSDL id, service name, port name, connector type and
 * connector version, plus a numeric id. The id plays no part in equals or hashCode, so two
 * instances with the same five strings but different ids are equal.
 */
package net.rim.wica.ag.services.application;

import java.io.Serializable;

public class PortInfo implements Serializable {
    /**
     * Stays -1 until setId is called.
     */
    protected long _id = -1;
    protected String _wsdlId;
    protected String _serviceName;
    protected String _portName;
    protected String _connectorType;
    protected String _connectorVersion;

    public PortInfo(
        String wsdlId,
        String serviceName,
        String portName,
        String connectorType,
        String connectorVersion)
    {
        _wsdlId = wsdlId;
        _serviceName = serviceName;
        _portName = portName;
        _connectorType = connectorType;
        _connectorVersion = connectorVersion;
    }

    public PortInfo() {}

    public String getWsdlId() {
        return _wsdlId;
    }

    public void setWsdlId(String wsdlId) {
        _wsdlId = wsdlId;
    }

    public String getServiceName() {
        return _serviceName;
    }

    public void setServiceName(String serviceName) {
        _serviceName = serviceName;
    }

    public String getPortName() {
        return _portName;
    }

    public void setPortName(String portName) {
        _portName = portName;
    }

    public String getConnectorType() {
        return _connectorType;
    }

    public void setConnectorType(String connectorType) {
        _connectorType = connectorType;
    }

    public String getConnectorVersion() {
        return _connectorVersion;
    }

    public void setConnectorVersion(String connectorVersion) {
        _connectorVersion = connectorVersion;
    }

    /**
     * Compares the five strings null-safely, a null field matching only null, and ignores the id.
     * A null argument fails the instanceof test.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof PortInfo)) {
            return false;
        }

        PortInfo portInfo = (PortInfo)o;

        if (_connectorType != null ? !_connectorType.equals(portInfo._connectorType) : portInfo._connectorType != null) {
            return false;
        }
        if (_connectorVersion != null ? !_connectorVersion.equals(portInfo._connectorVersion) : portInfo._connectorVersion != null) {
            return false;
        }
        if (_portName != null ? !_portName.equals(portInfo._portName) : portInfo._portName != null) {
            return false;
        }
        if (_serviceName != null ? !_serviceName.equals(portInfo._serviceName) : portInfo._serviceName != null) {
            return false;
        }
        if (_wsdlId != null ? !_wsdlId.equals(portInfo._wsdlId) : portInfo._wsdlId != null) {
            return false;
        }
        return true;
    }

    /**
     * Folds the same five fields that equals uses, multiplier 29 and null as 0; wsdlId "a" with
     * the rest null yields 97 times 29 to the fourth, 68606257. Changing any of these fields
     * changes the hash of an instance already held in a hash-based collection.
     */
    public int hashCode() {
        int result;

        result = (_wsdlId != null ? _wsdlId.hashCode() : 0);
        result = 29 * result + (_serviceName != null ? _serviceName.hashCode() : 0);
        result = 29 * result + (_portName != null ? _portName.hashCode() : 0);
        result = 29 * result + (_connectorType != null ? _connectorType.hashCode() : 0);
        result = 29 * result + (_connectorVersion != null ? _connectorVersion.hashCode() : 0);
        return result;
    }

    public long getId() {
        return _id;
    }

    public void setId(long id) {
        _id = id;
    }

}
