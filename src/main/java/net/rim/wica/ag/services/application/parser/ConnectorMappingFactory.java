/*
 * Chooses and builds the ConnectorMapping implementation for a service from a connector type
 * string, through one shared instance. Selection is by string prefix, checked in a fixed order,
 * and the web-service family is split further by flags on the ServiceDescriptor. Polling and
 * browser-push mappings are built from a byte bundle rather than a descriptor, and the overloads
 * taking a type string cover only those two kinds.
 */
package net.rim.wica.ag.services.application.parser;

import javax.wsdl.BindingOperation;
import javax.wsdl.Port;

import net.rim.wica.ag.services.application.ConnectorMapping;
import net.rim.wica.ag.services.connector.browserPush.BrowserPushConnectorMapping;
import net.rim.wica.ag.services.connector.db.DBConnectorMapping;
import net.rim.wica.ag.services.connector.polling.PollingConnectorMapping;
import net.rim.wica.ag.services.connector.soap.UrlEncodedWSConnectorMapping;
import net.rim.wica.ag.services.connector.soap.UrlReplacementWSConnectorMapping;
import net.rim.wica.ag.services.connector.soap.WSConnectorMapping;
import net.rim.wica.ag.services.connector.system.SystemConnectorMapping;
import net.rim.wica.ag.services.connector.xml.UrlEncodedXmlConnectorMapping;
import net.rim.wica.ag.services.connector.xml.UrlReplacementXmlConnectorMapping;

public class ConnectorMappingFactory {

    /** The singleton ConnectorMappingFactory instance. */
    private static final ConnectorMappingFactory _instance = new ConnectorMappingFactory();
 
    
    /**
     * Returns the singleton instance of <code>ConnectorMappingFactory</code>.
     * 
     * @return the singleton instance.
     */
    public static ConnectorMappingFactory getInstance() {
        return _instance;
    }

    public ConnectorMapping createConnectorInfoMapping(ServiceDescriptor serviceDesc, Port port,
            BindingOperation bindingOperation) {
        // Delegates with no bundle, so a Polling or BrowserPush type yields a mapping built from
        // null.
        return createConnectorInfoMapping(serviceDesc, port, bindingOperation, null);
    }

    public ConnectorMapping createConnectorInfoMapping(String type, byte[] bundle) {

        // Every type that does not start with Polling gets a browser-push mapping; the type must
        // not be null.
        if (type.startsWith("Polling")) {
            return new PollingConnectorMapping(bundle);
        } else {
            return new BrowserPushConnectorMapping(bundle);
        }
    }

    public ConnectorMapping createConnectorInfoMapping(String connectorType, Port port,
            BindingOperation bindingOperation, byte[] bundle) {

        ConnectorMapping connInfo = null;
        // Unlike the two-argument form, a type matching neither prefix returns null here.
        if (connectorType.startsWith("Polling")) {
            connInfo = new PollingConnectorMapping(bundle);
        } else if (connectorType.startsWith("BrowserPush")) {
            connInfo = new BrowserPushConnectorMapping(bundle);
        }
        return connInfo;
    }

    public ConnectorMapping createConnectorInfoMapping(ServiceDescriptor serviceDesc, Port port,
            BindingOperation bindingOperation, byte[] bundle) {

        ConnectorMapping connInfo = null;
        String conVal = null;
        
        if (serviceDesc != null)
            conVal = serviceDesc.getConnectorType();
        
        // A missing connector type is treated as a web service, as are wsdl-soap in any letter
        // case and types beginning with webservice. The other prefix checks are case-sensitive.
        if ((conVal == null) || "wsdl-soap".equalsIgnoreCase(conVal) || 
                conVal.startsWith("webservice")) {
            // URL replacement is checked before URL encoding and the system flag, so a descriptor
            // with several flags set gets the first match.
            if (serviceDesc == null) {
                connInfo = new WSConnectorMapping();
            } else if (serviceDesc.isUrlReplacement()) {
                connInfo = new UrlReplacementWSConnectorMapping(serviceDesc);
            } else if (serviceDesc.isUrlEncoded()) {
                connInfo = new UrlEncodedWSConnectorMapping(serviceDesc);
            } else if (serviceDesc.isSystem()) {
                connInfo = new SystemConnectorMapping();
            }else {
                connInfo = new WSConnectorMapping(serviceDesc);
            }
        } else if (conVal.startsWith("database")) {
            connInfo = new DBConnectorMapping(serviceDesc);
        } else if (conVal.startsWith("http")) {
            // HTTP services use URL replacement unless URL encoding is set.
            if (serviceDesc.isUrlEncoded()) {
                connInfo = new UrlEncodedXmlConnectorMapping(serviceDesc);
            } else {
                connInfo = new UrlReplacementXmlConnectorMapping(serviceDesc);
            }
        } else if (conVal.startsWith("Polling")) {
            connInfo = new PollingConnectorMapping(bundle);
        } else if (conVal.startsWith("BrowserPush")) {
            connInfo = new BrowserPushConnectorMapping(bundle);
        }
        // null when no prefix matches.
        return connInfo;
    }

}
