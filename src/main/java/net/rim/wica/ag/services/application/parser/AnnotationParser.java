/*
 * Turns a map:wiclet DOM element into an Annotation by walking its direct children once and
 * dispatching on their local names. Component elements become Component objects carrying field
 * binding paths, enumeration elements become literal maps, and portType operations and
 * subscription children become OperationInfo and Subscription entries. load must run first for
 * each document because it builds the prefix lookups used later: the forward map resolves prefixes
 * in component names, and the reverse map, kept in a field, turns WSDL namespaces back into
 * prefixes in getMappingPath. A second field holds the binding-path map of the component being
 * parsed, so parseComponent and parseField share it and must run in that nesting. When a symbol
 * table is given, message components are checked against it and complex types pick up their
 * extension base.
 */
package net.rim.wica.ag.services.application.parser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.wsdl.Message;
import javax.wsdl.Part;
import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import net.rim.wica.ag.base.error.ErrorCode;
import net.rim.wica.ag.services.application.MappingLoadException;

import org.apache.axis.wsdl.symbolTable.DefinedType;
import org.apache.axis.wsdl.symbolTable.MessageEntry;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AnnotationParser {
    
    /** Support for service mapping annotations. */
    private HashMap _wsdlUriToPrefixLookup;
    
    /** Collection with a path mapping. */
    private HashMap _mapLookup;
    
    /** Name of the Wiclet          */
    private String wicletName;
    
    /** Version of the Wiclet          */
    private String wicletVersion;
    
    /** Default path separator in wiclet/wsdl mapping path expressions. */
    public static String MAPPING_PATH_SEPARATOR = "/";
    
    
        /**
         * In the shown code, the name and version are used only to describe the wiclet in a
         * MappingLoadException when a referenced message is missing.
         */
        public AnnotationParser(String wicletName, String wicletVersion) {		
            this.wicletName = wicletName;
            this.wicletVersion = wicletVersion;
        }	
        
        /**
		 * Loads annotations for specified tag
		 * 
		 * @param tag
		 *            the DOM node containing the map:wiclet annotation
		 * @param uris
		 *            the prefix-to-namespace lookup
		 * @param tbl
		 *            the WSDL symbol table, may be null
		 * @return the Annotation object built from the tag; empty if the tag
		 *         is not a map:wiclet node
		 * @throws ParserConfigurationException
		 * @throws MappingLoadException 
		 */
        
       public Annotation load(Node tag, Map uris, SymbolTable tbl) throws ParserConfigurationException, MappingLoadException {
            
           // An empty Annotation rather than null is returned for a null tag or for any other
           // element, so callers always get an object.
           Annotation ann = new Annotation(); 
            
           if ((tag == null) || !"map:wiclet".equals(tag.getNodeName())) return ann;
           
           HashMap prefixToUriLookup = new HashMap();
           // iterate through all attributes
           NamedNodeMap attributes = tag.getAttributes();
           int size = attributes.getLength();
           // Every root attribute is stored with its local name as key and its value as value, so
           // xmlns:tns="urn:a" yields tns -> urn:a. Ordinary attributes land in the same map.
           for(int ind=0; ind<size; ind++) {
               String value=attributes.item(ind).getNodeValue();
               String prefix = attributes.item(ind).getLocalName();
               prefixToUriLookup.put(prefix, value);
           }
           ann.setPrefixToURILookup(prefixToUriLookup);
           // The reverse map must exist before processChildren runs, because parseField reaches
           // getMappingPath, which reads it.
           _wsdlUriToPrefixLookup = buildReverseLookup(prefixToUriLookup);
           processChildren(ann, tag.getFirstChild(), prefixToUriLookup, tbl);         
            
           return ann;
       }
       
       /**
        * Nodes with other local names, including text and comment nodes, are skipped. A component
        * is stored only when it has a QName. When one with the same type and QName already exists,
        * it is dropped if its name also matches and otherwise goes to the per-wiclet lookup.
        * Example: components A and then B, both message type for tns:Order, leave A as the main
        * entry and B in the wiclet lookup.
        */
       private void processChildren(Annotation ann, Node firstChild, Map prefixToUriLookup, SymbolTable tbl) throws MappingLoadException 
       {
           // iterate through all children
           Node node = firstChild;
           while (node != null) {
               String nodeLocalName=node.getLocalName(); 
               if ("component".equals(nodeLocalName)) {
                    Component component = parseComponent(node, prefixToUriLookup, tbl);
                    if (component != null && component.getQName() !=null) {
                        Component curCmp = ann.getComponentByQName(component.getType(), component.getQName());
                        if (curCmp == null){
                            ann.addComponent(component);													
                        } else if (!curCmp.getName().equals((component.getName()))){
                            // this is a component(wiclet) data structure which reference the same
                            // message/part/element and has the same type but wiclet name is different.
                            // Store this component in a lookup matrix where it can be accesed by wiclet name                            
                            ann.addComponentForWicletLookup(component);
                        }
                     }
                } else if ("enumeration".equals(nodeLocalName)) {
                    NamedNodeMap attributes = node.getAttributes();
                    String wsdlNameStr = null;
                    String wicletNameStr = null;
                    String wsdlEnumStr = null;
                    String wicletEnumStr = null;
                    for(int i = 0; i < attributes.getLength(); i++) {
                        Node attr = attributes.item(i);
                        String attrName = attr.getNodeName();
                        String value = attr.getNodeValue();
                        if(attrName.equals("map:mapName")) {
                            wsdlNameStr = value;
                        } else if(attrName.equals("map:name")) {
                            wicletNameStr = value;
                        }
                    }
                    // Maps wiclet literal value to WSDL literal value. Both are reset for each
                    // literal, so a literal missing one attribute is stored with a null key or
                    // value, and a repeated wiclet value overwrites the earlier entry.
                    HashMap enumerationLiterals = new HashMap();
                    for(Node chnode = node.getFirstChild(); chnode != null; chnode = chnode.getNextSibling()) {
                        if("literal".equals(chnode.getLocalName())) {
                            wsdlEnumStr = null;
                            wicletEnumStr = null;
                            NamedNodeMap attrs = chnode.getAttributes();
                            for(int i = 0; i < attrs.getLength(); i++) {
                                Node attr = attrs.item(i);
                                String attrName = attr.getNodeName();
                                String value = attr.getNodeValue();
                                if(attrName.equals("map:mapValue")) {
                                    wsdlEnumStr = value;
                                }else if(attrName.equals("map:value")) {
                                    wicletEnumStr = value;
                                }
                            }
                            enumerationLiterals.put(wicletEnumStr, wsdlEnumStr);
                        }
                    }
                    // Registered under the wiclet name, which is null when map:name is absent.
                    ann.addEnumeration(wicletNameStr, enumerationLiterals);
                } else if ("portType".equals(nodeLocalName)) {	// process PortType                        
                    
                    // Only operation children of a portType are parsed; the portType's own
                    // attributes are not read.
                    Node chnode = node.getFirstChild();
                    while (chnode != null) {
                        if ("operation".equals(chnode.getLocalName())) {
                            ann.addOperation(parseOperation(chnode));
                        }
                        chnode = chnode.getNextSibling();
                    }
                    
                } else if ("subscription".equals(nodeLocalName)) {	// process subscription
                    // The result is null when the subscription element has no children, and it is
                    // passed on as is.
                    ann.addSubscription(parseSubscription(node, ann));
                }
               node = node.getNextSibling();                
           }
       }
       
       // Parsers
       /**
        * Returns Annotation Component built from a DOM node.
        * 
        * @param node
        * 
        * @return Annotation Component.
        * @throws MappingLoadException 
        */
       private Component parseComponent(Node node, Map uris, SymbolTable symbolTbl) throws MappingLoadException {
           
           Component currentComponent = null;           
           // A fresh lookup per component. parseField fills this field while this method walks the
           // children, so the component ends up holding every path recorded for it.
           _mapLookup = new HashMap();
           Message myMsg = null;
           // Unprefixed names fall back to the WSDL target namespace, or to a null namespace when
           // no symbol table is given.
           String tns = (symbolTbl == null) ? null : symbolTbl.getDefinition().getTargetNamespace();
           if (node != null){
               
               currentComponent = new Component();
               currentComponent.setMapLookup(_mapLookup);
               // process component attributes
               if (node.hasAttributes()) {
                   NamedNodeMap attributes = node.getAttributes();
                   int size = attributes.getLength();
                   QName myMsgName = null;
                   for(int i=0; i<size; i++) {
                       Node attr = attributes.item(i);
                       String attrName = attr.getNodeName();
                       String value=attr.getNodeValue();
                       /* Looking for <msgName>:<portName> schema */                       
                       if("map:mapName".equals(attrName)) {
                           // Example: with uris holding tns -> urn:a, tns:OrderMsg gives QName
                           // {urn:a}OrderMsg, while OrderMsg alone gives
                           // {targetNamespace}OrderMsg. A colon at position 0 is not treated as a
                           // prefix, and an unknown prefix yields a null namespace.
                           int ind = value.indexOf(":");
                           String uri  = tns;
                           String localname = value;
                           if (ind > 0) {
                               String keyURI = value.substring(0, ind);
                               localname = value.substring(ind+1);
                               uri = (String) uris.get(keyURI);
                           }
                           currentComponent.setQName(new QName(uri, localname));
                           myMsgName = new QName(uri, localname);
                       /* message or part or simpleType */
                       } else if ("map:mapType".equals(attrName)) {
                           currentComponent.setType(value);
                           // check to see if message exists in WSDL symbol table
                           // in order to support lazy loading of message parts
                           if (Component.MESSAGE.equals(value)){
                                if (symbolTbl != null){
                                    // The message name looked up here is the one taken from a
                                    // map:mapName attribute earlier in this loop. The Message
                                    // found is kept so that parseField can resolve part element
                                    // names for this component.
                                    MessageEntry msgEntry = symbolTbl.getMessageEntry(myMsgName);
                                    if (msgEntry == null){
                                        // mapping failed: message not found
                                        throw new MappingLoadException(ErrorCode.MAPPING_BADANNO_MESSAGE_NOT_FOUND, myMsgName.toString(), wicletName, wicletVersion);
                                    }
                                    else {
                                        myMsg = msgEntry.getMessage();
                                    }
                                }                     
                           }
                       /* serverside Wiclet name */
                       } else if ("map:name".equals(attrName)) {
                           currentComponent.setName(value);
                       }
                   }
               }
               
               // process component fields
               if (node.hasChildNodes()) {
                   Node nodeField = node.getFirstChild();
                   while (nodeField != null) {
                       // Every child is passed to parseField, which ignores nodes without
                       // attributes such as whitespace text.
                       parseField(nodeField, myMsg);
                       nodeField = nodeField.getNextSibling();
                   }
               }
           }
           
           // take care of ExtensionType
           if (!currentComponent.getType().equals("message")){
               if (symbolTbl != null){
                   TypeEntry tp = symbolTbl.getType(currentComponent.getQName());
                   if(tp instanceof DefinedType){
                       DefinedType defType = (DefinedType) tp;               
                       TypeEntry exType = defType.getComplexTypeExtensionBase(symbolTbl);             
                       if(!tp.isSimpleType() && exType != null){  
                           QName exName = exType.getQName();
                           if (exName != null){
                               currentComponent.setExtBase(exName);
                           }
                       }
                   }
               }
           }
           
           return currentComponent;                          
           
       }
       
       /**
        * Builds an OperationInfo from map:name and from the map:component of its map:input,
        * map:output and map:fault children. Children are matched by full node name including the
        * map prefix. Each fault adds its map:fault name paired with its component.
        */
       private OperationInfo parseOperation(Node node)
       {
           OperationInfo oper = new OperationInfo();
           
           // process component attributes
           if (node.hasAttributes()) {
               NamedNodeMap attributes = node.getAttributes();
               int size = attributes.getLength();
               for(int i=0; i<size; i++) {
                   Node attr = attributes.item(i);
                   String attrName = attr.getNodeName();
                   String value=attr.getNodeValue();
                   if("map:name".equals(attrName)) {
                       oper.setOperName(value);                       
                   }
               }
           }           
           
           // process children: map:input, map:output and map:fault 
           NodeList lst = node.getChildNodes();
           for(int ind=0; ind < lst.getLength(); ind++) {	
               Node chNode = lst.item(ind);
               if("map:input".equals(chNode.getNodeName())) {
                   oper.setInputMsgName(findAttrib(chNode, "map:component"));                   
               }else if("map:output".equals(chNode.getNodeName())) {
                   oper.setOutputMsgName(findAttrib(chNode, "map:component"));                  
               }else if("map:fault".equals(chNode.getNodeName())) {
                   oper.addSoapFault(findAttrib(chNode, "map:fault"),findAttrib(chNode, "map:component"));               
               }
           }
           return oper;
       }
       
       /**
        * Linear scan by full node name; returns null when the attribute is absent, and the last
        * match wins.
        */
       private String findAttrib(Node node, String name)
       {
           String retVal = null;
           NamedNodeMap attributes = node.getAttributes();
           int size = attributes.getLength();
           for (int i = 0; i < size; i++) {
               Node attr = attributes.item(i);
               String attrName = attr.getNodeName();
               String value = attr.getNodeValue();
               if (name.equals(attrName))
                   retVal = value;
           }
           return retVal;
       }
       
       /**
        * Returns Subscription built from a DOM node.
        * 
        * @param node
        * 
        * @return Subscription, or null if the node has no children.
        */
       private Subscription parseSubscription(Node node, Annotation an) {
           
           Subscription subs = null;
           // process  subscription tag
           if (node.hasChildNodes()){
               subs = new Subscription();
               Node childNode = node.getFirstChild();
               while (childNode != null){
                   if ("filter".equals(childNode.getLocalName())){
                       subs.setFilterExp(processFilter(childNode));
                   }
                   else if ("notification".equals(childNode.getLocalName())){
                       // Notification keeps only the component name, but
                       // parseSubscriptionComponent still registers any map:operation it carries
                       // with the annotation.
                       String[] retVal = parseSubscriptionComponent(childNode, an);
                       subs.setNotifyMsg(retVal[0]);
                   }
                   else if ("subscribe".equals(childNode.getLocalName())){
                       String[] retVal = parseSubscriptionComponent(childNode, an);                       
                       subs.setSubscrMsg(retVal[0]);
                       subs.setSubOpName(retVal[1]);
                   }
                   else if ("unsubscribe".equals(childNode.getLocalName())){
                       String[] retVal = parseSubscriptionComponent(childNode, an);
                       subs.setUnsubMsg(retVal[0]);
                       subs.setUnSubOpName(retVal[1]);
                   }
                   else if ("subscriptionEnd".equals(childNode.getLocalName())){
                       String[] retVal = parseSubscriptionComponent(childNode, an);
                       subs.setSubEndMsg(retVal[0]);
                       subs.setSubEndOpName(retVal[1]);
                   }
                   childNode = childNode.getNextSibling();
               }
           }
           return subs;                  
       }
       
       /**
        * Returns the map:expression attribute value, or null when the filter has no such
        * attribute.
        */
       private String processFilter(Node node){          
           
           String retVal = null;
           if (node.hasAttributes()) {
               NamedNodeMap attributes = node.getAttributes();
               int size = attributes.getLength();
               for(int ind=0; ind<size; ind++) {
                   Node attr = attributes.item(ind);
                   String attrName = attr.getNodeName();
                   String value=attr.getNodeValue();
                   if("map:expression".equals(attrName)) {
                       retVal = value;
                   }
               }
           }                    
           return retVal;
       }
       
       /**
        * Returns the component and operation names of a subscription child node.
        * 
        * @param node
        * 
        * @return array of component name and operation name.
        */
       private String[] parseSubscriptionComponent(Node node, Annotation an) {
           
           // Index 0 holds map:component and index 1 holds map:operation; either stays null when
           // its attribute is absent.
           String[] retVal = new String[2];
           OperationInfo anOper = new OperationInfo();
           if (node.hasAttributes()) {
               NamedNodeMap attributes = node.getAttributes();
               int size = attributes.getLength();
               for(int ind=0; ind<size; ind++) {
                   Node attr = attributes.item(ind);
                   String attrName = attr.getNodeName();
                   String value=attr.getNodeValue();
                   if("map:component".equals(attrName)) {
                       retVal[0]= value;
                       anOper.setInputMsgName(value);
                   }
                   if("map:operation".equals(attrName)){
                       anOper.setOperName(value);
                       // The OperationInfo is added by reference when map:operation is seen, so a
                       // map:component read afterwards still becomes its input message name. No
                       // operation is added without map:operation.
                       an.addOperation(anOper);
                       retVal[1] = value;
                   } 
                   
               }
           }           
                      
           return retVal;
       }
       
       /**
        * Records one field's wiclet-name to WSDL-path entry in the current component's lookup. A
        * null node, or one without attributes, is ignored; otherwise map:name, map:mapName and
        * map:mapType are all read.
        */
       private void parseField(Node node, Message myMsg) {
           
           String fieldName = null;
           String bindingPath = null; 
           String value = null;
           
           if ((node != null) && node.hasAttributes()) {
               Node wicletNameAttr = node.getAttributes().getNamedItem( "map:name");
               fieldName = wicletNameAttr.getNodeValue();
               
               Node wicletPathAttr = node.getAttributes().getNamedItem( "map:mapName");
               value = wicletPathAttr.getNodeValue();
               // For message components, getMappingPath rewrites the path; for other components it
               // is the map:mapName value unchanged.
               bindingPath = getMappingPath(value, myMsg);                                                         
               
               Node typeAttr =  node.getAttributes().getNamedItem("map:mapType");
               value = typeAttr.getNodeValue();
               
               // hack for SimpleType 
               // <mapping/> element contains no Qname => need to have message
               // and part name to construct Field QName from Wiclet/WSDL mapping
               // file => need to cut the last part of Xpath.
               if ("simpleType".equals(value)){
                   // Trims at the last separator. Example: Msg1:part1/elem gives Msg1:part1, and
                   // a/b/c gives a/b. A path whose first separator is not after position 0 becomes
                   // null, so no entry is stored.
                   if (bindingPath != null && (bindingPath.indexOf(MAPPING_PATH_SEPARATOR)  > 0))
                       bindingPath = bindingPath.substring(0, bindingPath.lastIndexOf(MAPPING_PATH_SEPARATOR));
                   else 
                       bindingPath=null;
               } else if ("any".equals(value)){
                   // Every occurrence is replaced. Example: ns:Order/wildcard becomes
                   // ns:Order/any.
                   bindingPath = bindingPath.replace("wildcard", "any");
               } else if ("anyAttribute".equals(value)){
                   bindingPath = bindingPath.replace("wildcard", "anyAttribute");
               }
               
               if (bindingPath != null){
                   _mapLookup.put(fieldName, bindingPath);                       
               }
           }
       }
       
       /**
        * Builds reverse lookup service from uri lookup.
        * The idea is to get the prefix for a known namespace uri.
        */
       private HashMap buildReverseLookup(Map uris) {
           
           // Sized to one and a half times the entry count. When two prefixes share a namespace,
           // whichever the HashMap iteration reaches last keeps the entry.
           HashMap map = new HashMap(uris.size() + (uris.size() >> 1));
           
           Iterator iter = uris.keySet().iterator();
           String key;
           while(iter.hasNext()) {
               key = (String)iter.next();
               map.put(uris.get(key), key );
           }
           return map;
       }           
       
       /**
        * Constructs WSDL mapping XPath.
        */
       private String getMappingPath(String value, Message myMsg) {
           // Without a Message, the value is returned exactly as given.
           String ret = value;
           
           // support for late binding for MESSAGE type Annotation Component (Mapping Type) 
           if (myMsg != null){    
           
               // Example: Msg1:part1/elem2 gives pName part1. If that part's element is
               // {urn:a}Order and the reverse map holds urn:a -> tns, the result is
               // tns:Order/elem2.
               int ind = value.indexOf(MAPPING_PATH_SEPARATOR);
               
               // check if we have something like msg1:part1:element1
               // cut everything except for the first part prior to ":" 
               String pName = (ind > 0) ? value.substring(0, ind) : value;
               
               // cut message name
               int ind2 = pName.indexOf(":");
               pName = (ind2 > 0) ? pName.substring(ind2 + 1) : pName;
               
               Part myPart = myMsg.getPart(pName);
               // Parts declared by type rather than by element keep the original value.
               if(myPart.getElementName() != null) {
                   myPart.getElementName();
                   ret = _wsdlUriToPrefixLookup.get(myPart.getElementName().getNamespaceURI()) + ":" + myPart.getElementName().getLocalPart();                        
                   // support for Annotation Component with mapping Xpath: <msg1:part1:element1>/<element2>
                   if (ind > 0)
                       // append the remainder of the original XPath
                       ret += value.substring(ind, value.length());              
               }
           }
           return ret;
       }
   }
