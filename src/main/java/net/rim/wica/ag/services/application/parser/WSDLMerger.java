/*
 * Reads a service descriptor XML into two maps: dependencies keyed by their type attribute, and
 * per-port connection settings keyed "wsdlName:serviceName:portName". parseEndPoints first calls
 * parseXML. It then reads the multiDomain flag and locale from the first publishing element,
 * collects dependencies from every publishing element, and finally walks each wica:wsdlRef and its
 * ports. The maps keep entries across calls unless replaced through the setters, and a repeated
 * key overwrites the earlier entry.
 */
package net.rim.wica.ag.services.application.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.common.MessageHash;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Class to extract and return end points information from the xml file
 * 
   <wica:serviceApp>
     <wica:wsdlRef name="go" location="go.wsdl">
       <wica:port name="GoSoap" service="GoService" encoding="doc" style="lit">
         <wica:property key="address.location" value="..."/>
         <wica:property key="user" value="..."/>
         <wica:property key="password" value="..."/>
       </wica:port> 
     </wica:wsdlRef>
   </wica:serviceApp>
*/
public class WSDLMerger {
	 
	// Structure to keep end points
	// Map key: <wsdld ID>:<Service Name>:<Port Name> 
	//Map Element: the class that keeps information about the end points accordingly
	Map <String, ServiceDescriptor> _endPoints = new HashMap<String, ServiceDescriptor> ();
	/**
	 * Keyed by the raw type attribute string, so a later dependency with the same type replaces an
	 * earlier one.
	 */
	Map <String, PublishDependency> _dependencies = new HashMap<String, PublishDependency> ();
	/**
	 * Holds the text of the first languages element under the first publishing element; it stays
	 * null when there is none.
	 */
	String _locale = null;
	boolean _multiDomain = false;
	
	public String getWicletLocale() { return _locale; }
	public Map<String, ServiceDescriptor> getEndPoints() { return _endPoints; }
	public void setEndPoints(Map<String, ServiceDescriptor> endPoints) {
		this._endPoints = endPoints;
	}
	public Map<String, PublishDependency> getDependencies() { return _dependencies; }
	public void setDependencies(Map<String, PublishDependency> dependencies) {
		this._dependencies = dependencies;
	}

    public boolean isMultiDomain() {
        return _multiDomain;
    }

    public void setMultiDomain(boolean multiDomain) {
        _multiDomain = multiDomain;
    }

	/**
	 * The factory is left at its default, which is not namespace-aware, so callers must match tags
	 * by their full prefixed names. IO, SAX and parser configuration failures are all rethrown
	 * wrapped in AGException.
	 */
	public Document parseXML(InputStream serDesc) throws AGException {
		Document doc = null;
	    try {
	        //Create a new DocumentBuilderFactory
	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

	        //Do not resolve external entities or DTDs
	        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

	        //Use the DocumentBuilderFactory to create the DocumentBuilder
	        DocumentBuilder docBuilder = factory.newDocumentBuilder();
	            
	        //Use the DocumentBuilder to parse the XML
	        doc = docBuilder.parse (serDesc);
  		} catch (IOException exc) {
  			throw new AGException (exc);
		} catch (SAXException exc) {
			throw new AGException (exc);
		} catch (ParserConfigurationException exc) {
			throw new AGException (exc);
		}
	    return doc;
	}

	public void parseEndPoints(InputStream serDesc) throws AGException {
			
		Element publishingNode;
		NodeList langNodes;
		Document serviceDescriptorDoc = parseXML(serDesc);
		NodeList publishingNodes = serviceDescriptorDoc.getElementsByTagName("publishing");
		// getElementsByTagName searches the whole document in document order, so nested publishing
		// elements are included too.
		int publishLen = (publishingNodes != null) ? publishingNodes.getLength() : 0;
		publishingNode = (publishLen > 0) ? (Element)publishingNodes.item(0) : null;
        try {
            // A missing attribute yields "", which parses as false. With no publishing element the
            // null dereference is caught, and _multiDomain keeps its previous value.
            _multiDomain = Boolean.parseBoolean(publishingNode.getAttribute("multiDomain")); 
            } catch (Exception e) {}
		langNodes = (publishingNode != null) ? publishingNode.getElementsByTagName("languages") : null;
		if (langNodes != null && langNodes.getLength() > 0) {
			_locale = langNodes.item(0).getTextContent();
		}

		// Dependencies are gathered from every publishing element, while the locale and flag above
		// come only from the first one.
		for (int i=0; i < publishLen; i++) {
            publishingNode = (Element)publishingNodes.item(i);
			NodeList dependeciesNodes = publishingNode.getElementsByTagName("dependencies");
			int dependLen = (dependeciesNodes != null) ? dependeciesNodes.getLength() : 0;
			for (int j = 0; j < dependLen; j++) {
				Element dependNode = (Element)dependeciesNodes.item(j);
				String   dependencyName     = dependNode.getAttribute("name");
				String   dependencyType     = dependNode.getAttribute("type");
				String   dependencyVersion  = dependNode.getAttribute("version");
				// A missing or non-numeric type throws NumberFormatException out of this method,
				// and entries stored before that point remain.
				int type = (Integer.parseInt(dependencyType));
				PublishDependency item = new PublishDependency(dependencyName, type, dependencyVersion);
				_dependencies.put(dependencyType, item);
			}
		}
		// Get list of wsdlRef elements
		Element wsdlRef = null;
		// Matched by the literal prefixed name, so a different prefix for the same namespace is
		// not found.
		NodeList wsdlRefNodes = serviceDescriptorDoc.getElementsByTagName("wica:wsdlRef");
		int len = (wsdlRefNodes != null) ? wsdlRefNodes.getLength(): 0;
		for (int i=0; i < len; i++) {
			wsdlRef = (Element)wsdlRefNodes.item(i);
			String wsdlID = wsdlRef.getAttribute("name");
			NodeList portRefNodes = wsdlRef.getElementsByTagName("wica:port");
			int portsCount = portRefNodes.getLength();
			for(int j = 0; j < portsCount; j++) {
				Element portRef = (Element) portRefNodes.item(j);
				String portName = portRef.getAttribute("name");
				String serviceName = portRef.getAttribute("service");
				ServiceDescriptor serviceDescriptor = new ServiceDescriptor();
				// Matched by the exact name "property" among all descendants of the port.
				NodeList propNodes = portRef.getElementsByTagName("property");
				int propCount = propNodes.getLength();
				for(int k = 0; k < propCount; k ++) {
					Element propRef = (Element) propNodes.item(k);
					String propKey = propRef.getAttribute("key");
					// Five recognised keys go to dedicated setters; any other key is stored
					// through the generic set call.
					if (propKey.equals("address.location")) {
						String propValue = propRef.getAttribute("value");
						serviceDescriptor.setEndPoint(propValue);
					} else if (propKey.equals("user")) {
						String propValue = propRef.getAttribute("value");
						serviceDescriptor.setUsername(propValue);
					} else if (propKey.equals("password")) {
						String propValue = propRef.getAttribute("value");
						serviceDescriptor.setPassword(propValue);
					} else if (propKey.equals("connector.id")) {
						String propValue = propRef.getAttribute("value");
						serviceDescriptor.setConnectorType(propValue);
					} else if (propKey.equals("driver.id")) {
						String propValue = propRef.getAttribute("value");
						serviceDescriptor.setDriverId(propValue);
					}
					else {serviceDescriptor.set(propKey, propRef.getAttribute("value"));}
				}
				
				// These are processed after the plain properties, so an unscrambled encProperty
				// password overrides a plain password on the same port.
				propNodes = portRef.getElementsByTagName("encProperty");
				propCount = propNodes.getLength();
				for(int k = 0; k < propCount; k ++) {
					Element propRef = (Element) propNodes.item(k);
					String propKey = propRef.getAttribute("key");
					if (propKey.equals("password")) {
						String propValue = propRef.getAttribute("value");
						if (propValue != null) {propValue = MessageHash.unscramble(propValue);}
						serviceDescriptor.setPassword(propValue);
					} 
				}
				// For example, wsdlRef "go", service "GoService" and port "GoSoap" give the key
				// "go:GoService:GoSoap".
				_endPoints.put(wsdlID+":"+serviceName+":"+portName, serviceDescriptor);
			}
		}
	}
}
