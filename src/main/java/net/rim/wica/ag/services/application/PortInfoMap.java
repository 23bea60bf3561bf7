/*
 * Two-level lookup from WSDL id to binding name to PortInfo, built from nested HashMaps.
 */
package net.rim.wica.ag.services.application;

import java.util.HashMap;
import java.util.Map;

public class PortInfoMap {
    protected HashMap _wsdls = new HashMap();

    public PortInfoMap() {}

    public void setOperationProperties(String wsdlID, String bindingName, PortInfo portInfo) {
        Map bindings = (Map)_wsdls.get(wsdlID);
        if (bindings == null) {
            bindings = new HashMap();
        }
        bindings.put(bindingName, portInfo);
        // Putting the inner map back is harmless when it already exists and stores it when newly
        // created.
        _wsdls.put(wsdlID, bindings);
    }

    public PortInfo getOperationProperties(String wsdlID, String bindingName) {
        Map bindings = (Map)_wsdls.get(wsdlID);
        // An unknown WSDL id and an unknown binding name both give null.
        if (bindings == null) {
        	return null;
        }
        return (PortInfo)bindings.get(bindingName);
    }
}
