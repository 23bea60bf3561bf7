/*
 * Value object holding the five strings that locate a service endpoint for an operation: WSDL id,
 * service name, port name, connector type and connector version. It is filled either by the full
 * constructor or by the no-argument constructor plus setters. Two instances are equal exactly when
 * all five strings match, with null matching only null.
 */
package net.rim.wica.ag.services.application;

import java.io.Serializable;

public class OperationProperties implements Serializable {

    protected String _wsdlId;
    protected String _serviceName;
    protected String _portName;
    protected String _connectorType;
    protected String _connectorVersion;

    public OperationProperties(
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

    public OperationProperties() {}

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
     * Each field is compared null-safely, so a null field equals only a null field. A null
     * argument fails the instanceof test and returns false, while subclass instances pass it.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof OperationProperties)) {
            return false;
        }

        OperationProperties operationProperties = (OperationProperties)o;

        if (_connectorType != null ? !_connectorType.equals(operationProperties._connectorType) : operationProperties._connectorType != null) {
            return false;
        }

        if (_connectorVersion != null ? !_connectorVersion.equals(operationProperties._connectorVersion) : operationProperties._connectorVersion != null) {
            return false;
        }

        if (_portName != null ? !_portName.equals(operationProperties._portName) : operationProperties._portName != null) {
            return false;
        }

        if (_serviceName != null ? !_serviceName.equals(operationProperties._serviceName) : operationProperties._serviceName != null) {
            return false;
        }

        if (_wsdlId != null ? !_wsdlId.equals(operationProperties._wsdlId) : operationProperties._wsdlId != null) {
            return false;
        }

        return true;
    }

    /**
     * Folds the five fields in a fixed order, multiplying the running value by 29 before adding
     * each next field, with null counting as 0; all-null fields give 0. Every field is mutable and
     * feeds this hash, so changing one after the object is stored in a hash-based collection
     * leaves it in the bucket for its old hash.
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
}
