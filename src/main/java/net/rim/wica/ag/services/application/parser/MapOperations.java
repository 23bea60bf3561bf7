/*
 * Turns the bindings of a parsed WSDL symbol table into OperationMapping objects keyed by request
 * message code, each with a tree of TypeMappings for the schema types involved.
 * buildBackendOperations gathers bindings and services from the definition and all its imports.
 * processBinding then finds a port and endpoint for each binding and asks the subclass to validate
 * it, and processBindingOperation maps only the operations the Annotation names. Subclasses supply
 * the protocol-specific steps through the abstract methods. processElementType recurses through
 * processComplexElementType and processElementDecl to build nested TypeMappings. The
 * usedWicletMsgs map is state shared across all calls on one instance, so cloneIfUsed behaves
 * differently the second time it sees a wiclet name.
 */
package net.rim.wica.ag.services.application.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.Operation;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.xml.namespace.QName;

import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.base.log.LogFactory;
import net.rim.wica.ag.base.util.Constants;
import net.rim.wica.ag.base.util.SoapStyle;
import net.rim.wica.ag.services.application.OperationMapping;
import net.rim.wica.ag.services.application.TypeMapping;
import net.rim.wica.ag.services.application.WicletMapping;

import org.apache.axis.wsdl.symbolTable.BaseType;
import org.apache.axis.wsdl.symbolTable.DefinedType;
import org.apache.axis.wsdl.symbolTable.ElementDecl;
import org.apache.axis.wsdl.symbolTable.SchemaUtils;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.symbolTable.Type;
import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.apache.commons.logging.Log;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class MapOperations {

	/**
	 * Records wiclet names already seen by cloneIfUsed; key and value are both the name and only
	 * presence is tested, for as long as this instance lives.
	 */
	private HashMap usedWicletMsgs = new HashMap();
	static final Log _logger = LogFactory.getLog(MapOperations.class);
	String _wicletName;
	String _wicletVersion;
	/**
	 * Used for every schema lookup: the WSDL definition, extension bases, contained element
	 * declarations and nested types.
	 */
	SymbolTable _symTbl;
	/**
	 * Decides which operations are mapped, supplies subscriptions, and receives each finished
	 * mapping for lookup by operation name.
	 */
	Annotation _an;
	/**
	 * Supplies the delivery type, unspecified-field support and fresh message ids for operations
	 * whose code clashes.
	 */
	WicletDef _wicDef;
	WicletMapping _wicletMapping;
	byte[] _bundle;

	public MapOperations(String wicletName, String wicletVersion, SymbolTable symTbl, Annotation an, WicletDef wicDef,WicletMapping wicletMapping, byte[] bundle) {
		super();
		_wicletName = wicletName;
		_wicletVersion = wicletVersion;
		_symTbl = symTbl;
		_an = an;
		_wicDef = wicDef;
		_wicletMapping = wicletMapping;
		_bundle = bundle;
	}

	/**
	 * A null return makes processBinding skip the whole binding.
	 */
	abstract ExtensibilityElement getBindingElement(Binding binding);

	/**
	 * Receives the descriptor from getEndPointForBinding, which is null when no port uses the
	 * binding; a false return skips all of that binding's operations.
	 */
	abstract boolean validateEndPoint(ServiceDescriptor desc) throws AGException;

	abstract void getAdditionalBindingInfo(ExtensibilityElement element, ServiceDescriptor desc);

	/**
	 * processBindingOperation dereferences the result at once, so it must not be null; port may be
	 * null when no service port references the binding.
	 */
	abstract OperationMapping processOperation(Port p, BindingOperation bindingOperation, ServiceDescriptor serviceDesc, boolean isHttpsAllowed) throws AGException;

	abstract void processAttributes(Node mynode, TypeMapping typeMap, OperationMapping opMap) throws AGException;

	/**
	 * Receives the override found in the endPoints map for one port, or null if none, along with
	 * that port's extensibility elements.
	 */
	abstract ServiceDescriptor getEndPoint(ServiceDescriptor endPoint/* overriding the default endPoint */, List portElements, String urlInAnnotation, String agURL);

	/**
	 * Fills and returns the same operationMappings map it is given. Every binding from the
	 * definition and its imports is processed before subscriptions, so ParserSubscription sees all
	 * operation mappings already in place.
	 */
	public Map buildBackendOperations(String urlInAnnotation, Map operationMappings, String wsdLID, Map<String,ServiceDescriptor> endPoints,
			boolean isHttpsAllowed, String agURL, boolean isSystem, byte[] bundle) throws AGException {
		Map bindings = getBindings(_symTbl.getDefinition());
		Map<QName, Service> services = getServices(_symTbl.getDefinition());
		Iterator bindingsIterator = bindings.keySet().iterator();
		while (bindingsIterator.hasNext()) {
			Object bindingName = bindingsIterator.next();
			Binding binding = (Binding) bindings.get(bindingName);
			processBinding(binding, urlInAnnotation, operationMappings, wsdLID, endPoints, isHttpsAllowed, agURL, services, isSystem);
		}
		// Subscriptions are processed only when the annotation has at least one; this check does
		// not consume the iterator.
		Iterator subIter = _an.getSubscriptions();
		if (subIter.hasNext()) {
			ParserSubscription subsParser = new ParserSubscription();
			subsParser.processSubscriptions(_an, operationMappings,
					_wicDef);
		}
		return operationMappings;
	}

	/**
	 * The port and the endpoint are found by two separate scans, each matching the binding QName
	 * against every port of every service and stopping at the first match. Binding info is read
	 * only after validation, and operations go in the binding's order, which decides which reused
	 * operation keeps its code in ensureUnique.
	 */
	public void processBinding(Binding binding, String url, Map operationMappings, String wsdlLID, Map<String,ServiceDescriptor> endPoints, boolean isHttpsAllowed, String agURL, Map<QName, Service> services, boolean isSystem) throws AGException {
		ServiceDescriptor serviceDesc = null;
		ExtensibilityElement element = getBindingElement(binding);
		if (element != null) {
			Port port = getPortBinding(services, binding.getQName());
			serviceDesc = getEndPointForBinding(services, binding.getQName(), wsdlLID, endPoints, url, agURL, isSystem);
			boolean isValid = validateEndPoint(serviceDesc);
			if (isValid) {
				getAdditionalBindingInfo(element, serviceDesc);
				List list = binding.getBindingOperations();
				Iterator operations = list.iterator();
				while (operations.hasNext()) {
					BindingOperation bindingOperation = (BindingOperation) operations.next();
					processBindingOperation(bindingOperation, binding.getQName().getLocalPart(), wsdlLID, operationMappings, isHttpsAllowed, serviceDesc, port);
				}
			}
		}
	}

	void processBindingOperation(BindingOperation bindingOperation, String binName, String wsdlLID, Map operationMappings, boolean isHttpsAllowed, ServiceDescriptor serviceDesc, Port port) throws AGException {
		OperationMapping opMap = null;
		Operation operation = bindingOperation.getOperation();
		// The input message QName, or null for an operation without input, is passed so the
		// annotation can match on it as well as on the name.
		if (_an.isOperationInAnnotation(operation.getName(), (operation
				.getInput() == null ? null : operation.getInput()
				.getMessage().getQName()))) {
			opMap = processOperation(port, bindingOperation, serviceDesc, isHttpsAllowed);
			opMap.setDeliveryMode(_wicDef.getDeliveryType());
			opMap.setSupportUnspecifiedFields(_wicDef.supportUnspecifiedFields());
			// Must run before the put: the key is the request code as a decimal string, so code 7
			// becomes key "7", and a second mapping with code 7 would otherwise overwrite the
			// first.
			opMap = ensureUnique(opMap, operationMappings);
			operationMappings.put("" + opMap.getRequestMessageCode(), opMap);
			_an.addForLookupByName(operation.getName(), opMap);
		}
	}

	/**
	 * an operation may be reused in a wiclet. In this case the message code we
	 * already have for it needs to be replaced
	 */
	private OperationMapping ensureUnique(OperationMapping opMap, Map opMaps) {
		int code = opMap.getRequestMessageCode();
		Object obj = opMaps.get("" + code);
		if (obj != null) {
			_logger.debug("Operation: " + opMap.getOperationName()
					+ " is reused.");
			// On a clash a new id comes from _wicDef and is written into the mapping in place; the
			// new id is used as is, without another lookup in the map.
			code = _wicDef.allocateNextMessageId();
			// set the new code
			opMap.setRequestMessageCode(code);
		}
		return opMap;
	}

	/**
	 * The override is looked up with the key bridgeID:serviceLocalName:portName, for example
	 * "w1:StockService:StockPort". Only a port whose binding QName equals the given one is passed
	 * to getEndPoint. The first non-null result stops both loops, while a null result lets
	 * scanning continue to later ports.
	 */
	private ServiceDescriptor getEndPointForBinding(Map<QName, Service> services, QName binding, String bridgeID, Map<String,ServiceDescriptor> endPoints, String endPointURLInAnnotation, String agURL, boolean isSystem) {
		Service service;
		Port port;
		ServiceDescriptor overridenURL;
		ServiceDescriptor endPoint = null; // the endPoint to find and return
		// first look overridden endpoins if any
		Iterator<Service> serviceIterator = services.values().iterator();
		while (serviceIterator.hasNext() && endPoint == null) {
			service = serviceIterator.next();
			Map<QName, Port> portMap = service.getPorts();
			Iterator<Port> portIterator = portMap.values().iterator();
			while (portIterator.hasNext() && endPoint == null) {
				port = portIterator.next();
				overridenURL = endPoints.get(bridgeID + ":"
						+ service.getQName().getLocalPart() + ":"
						+ port.getName());
				List portElements = port
						.getExtensibilityElements();
				if (binding.equals(port.getBinding().getQName())) {
					endPoint = getEndPoint(overridenURL, portElements, endPointURLInAnnotation, agURL);
				}
			}
		}
		// The system flag is set only on a found endpoint; null is returned when no matching port
		// produced one.
		if (endPoint != null) {
			endPoint.setSystem(isSystem);
		}
		return endPoint;
	}

	/**
	 * Same traversal as getEndPointForBinding but returns the first port bound to the binding, or
	 * null; map iteration order decides which port wins when several share a binding.
	 */
	private Port getPortBinding(Map<QName, Service> services, QName binding) {
		Service service;
		Port port;
		Port matchingPort = null;
		Iterator<Service> serviceIterator = services.values().iterator();
		while (serviceIterator.hasNext() && matchingPort == null) {
			service = serviceIterator.next();
			Map<QName, Port> portMap = service.getPorts();
			Iterator<Port> portIterator = portMap.values().iterator();
			while (portIterator.hasNext() && matchingPort == null) {
				port = portIterator.next();
				if (binding.equals(port.getBinding().getQName())) {
					matchingPort = port;
				}
			}
		}
		return matchingPort;
	}
	
	/**Take a copy of tpm list if it's the second time a wiclet is use again in the adapNet.**/
	List<TypeMapping> cloneIfUsed(String wicName, List<TypeMapping> lst, OperationMapping opMap) {
		// take a copy if the wiclet is already used
		if (lst != null
				&& usedWicletMsgs.get(wicName) != null) {
			// Reached on the second and later calls for the same wicName. Each TypeMapping is
			// cloned against opMap, so this operation does not share nodes with the first; the
			// first call returns lst itself. A null lst always takes the else branch and returns
			// null.
			Vector vec = new Vector(lst.size());
			Iterator iter = lst.iterator();
			while (iter.hasNext()) {
				TypeMapping tpm = (TypeMapping) iter.next();
				TypeMapping newTpm = TypeMapping.cloneTpm(tpm, opMap);
				vec.add(newTpm);
			}
			lst = vec;
		} else {
			// mark the wiclet as used in this adapNet
			usedWicletMsgs.put(wicName, wicName);
		}
		return lst;
	}

	/**
	 * Collects the element declarations of all extension base types, the
	 * deepest base first.
	 */
	private Vector getRecursiveExtensionElements(TypeEntry elem) throws AGException {
		Vector extensionElements = new Vector();
		TypeEntry extBaseType = null;
		if (elem instanceof DefinedType) {
			DefinedType defType = (DefinedType) elem;
			extBaseType = defType
					.getComplexTypeExtensionBase(_symTbl);
		}

		// Recursion runs before this base's own declarations are added, so the deepest ancestor
		// comes first: C extends B extends A yields A's elements, then B's. elem's own
		// declarations are never included.
		if (extBaseType != null) {
			// A type naming itself as its extension base would recurse without end, so it is
			// rejected with MappingExtensionException.
			if (extBaseType.getQName().equals(elem.getQName())) {
				throw new MappingExtensionException(elem.getQName());
			}

			Vector nestedElems = getRecursiveExtensionElements(extBaseType);
			extensionElements.addAll(nestedElems);
			Vector newElems = SchemaUtils.getContainedElementDeclarations(extBaseType.getNode(), _symTbl);

			extensionElements.addAll(newElems);
		}

		return extensionElements;
	}

	/**
	 * Process the Type Entry Returns type mapping filled with the information
	 * of the TypeEntry
	 */
	TypeMapping processElementType(TypeEntry elemType, QName elName, TypeMapping elTpm, OperationMapping opMap) throws AGException {
		// set default behavior
		QName qname = elemType.getQName();
		// Follows the refType chain to its last link, but only when the type has no item QName.
		// qname ends as that last type's QName and refType as that last type; when the loop never
		// runs, refType stays the direct refType.
		TypeEntry prevRefType = elemType.getRefType();
		TypeEntry refType = elemType.getRefType();
		while (refType != null && elemType.getItemQName() == null) {
			qname = refType.getQName();
			prevRefType = refType;
			refType = refType.getRefType();
		}
		refType = prevRefType;
		elTpm.setElementType(qname);
		elTpm.setElementName(elName);
		// Both flags come from isSoapArrayType, which returns false in this class.
		elTpm.setAsArray(isSoapArrayType(elemType));
		elTpm.setAsSoapArray(isSoapArrayType(elemType));
		boolean isCmp = false;//Treat as an additional component parameter
		String opStyle = opMap.getOperationStyle().toString();
		// In document style, a type with dimensions "[]" and an item QName is mapped as a
		// component, even if it is otherwise a base or simple type.
		if ("[]".equals(elemType.getDimensions()) && opStyle.equals(SoapStyle.DOCUMENT.toString())){
			isCmp = (elemType.getItemQName() != null) ? true : false; 
		}
		
		// Simple path: taken when the type itself, or the last link of its refType chain, is a
		// base or simple type.
		if (!isCmp && (elemType.isBaseType() || elemType.isSimpleType() || (refType != null && refType.isBaseType()) || (refType != null && refType.isSimpleType()))) {
			if (elemType.getName() != null) {
				// A non-null type name replaces the caller's element name, placed in the empty
				// namespace.
				elTpm.setElementName(new QName("", elemType.getName()));
			}
			
			elTpm.setComponent(false);
			QName extType = null;
			QName typeQName = getTypeQName(elemType);
			// For a derived simple type, extType holds the underlying base from getTypeQName while
			// elementType keeps the derived QName. A complex extension base and then a list item
			// type overwrite extType in that order, so the last one that applies wins.
			if (elemType instanceof DefinedType) {
				DefinedType defType = (DefinedType) elemType;
				if (!defType.isBaseType() && defType.isSimpleType()) {
					elTpm.setExtType(typeQName);
					elTpm.setElementType(elemType.getQName());
				}
				extType = getExtType(elemType, _symTbl);
				if (extType != null) {
					elTpm.setExtType(extType);
				}
				if (SchemaUtils.isListWithItemType(elemType.getNode())) {
					elTpm.setExtType(SchemaUtils.getListItemType(elemType.getNode()));
					elTpm.setAsList(true);
				}
			}
			boolean isEnum = isEnumeration(elemType);
			// get all the subelements
			List containedElements = SchemaUtils.getContainedElementDeclarations(elemType.getNode(), _symTbl);
			TypeEntry loopType = elemType;

			// Walks the refType chain until an enumeration is found; containedElements is replaced
			// at each step, so it ends as the declarations of the type where the walk stopped.
			while (!isEnum && loopType.getRefType() != null) {
				loopType = loopType.getRefType();
				isEnum = isEnumeration(loopType);
				containedElements = SchemaUtils.getContainedElementDeclarations(loopType.getNode(), _symTbl);
			}
			int elemCnt = containedElements != null ? containedElements.size(): 0;

			// add a special case where the elemType is an enum and only has
			// value sub element
			if (isEnum && elemCnt == 1
					&& "value".equals(((ElementDecl) containedElements.get(0)).getQName().getLocalPart())) {
				ElementDecl elementChild = (ElementDecl) containedElements.get(0);
				elTpm.setExtType(elementChild.getType().getQName());
			}
			elTpm.setAsEnumeration(isEnum);
			//this enum can extend an array
			extType = getBuiltInListType(typeQName);
			if (extType != null) {
				elTpm.setExtType(extType);
				elTpm.setAsList(true);
			}	
		} else { // it's a complex type
			processComplexElementType(elemType, elTpm, opMap);
			Node nillableNode = elemType.getNode().getAttributes().getNamedItem("nillable");
		}
		// process attributes on the given type e.g. log.account
		processAttributes(elemType.getNode(), elTpm, opMap);
		// go to base types and process attributes
		TypeEntry tmpType = elemType.getRefType();
		// Attributes on base types are collected only until some level contributes one; once
		// hasAttribute is true, the rest of the chain is skipped.
		while (tmpType!= null && !elTpm.hasAttribute()) {
			processAttributes(tmpType.getNode(), elTpm, opMap);
			tmpType = tmpType.getRefType();
		}
		return elTpm;
	}

	private void processComplexElementType(TypeEntry elemType, TypeMapping elTpm, OperationMapping opMap) throws AGException {
		// pick up all the spawned types until there is a basetype or simpleType
		Vector extensionElements = getRecursiveExtensionElements(elemType);
		elTpm.setComponent(true);
		boolean isChoiceOrAll = isChoiceOrAll(elemType);
		Vector containedElements = null;
		// For a SOAP array the type's own declarations are skipped, so its children come from the
		// refType chain in the loop below.
		if (!elTpm.isSoapArray()) {//Not an array use the actual schema
			containedElements = SchemaUtils.getContainedElementDeclarations(elemType.getNode(), _symTbl);
		}
		QName extType = getExtType(elemType, _symTbl);
		elTpm.setExtType(extType);
		TypeEntry refType = elemType;
		// go up in heirarchy of the reference types to get all the
		// subelements
		while (refType != null && (containedElements == null || containedElements.size() == 0)) {
			refType = refType.getRefType();
			// getRecursive below esures that complex extensions are caught
			if (refType != null && (containedElements == null || containedElements.size() == 0)) {
				containedElements = getRecursiveExtensionElements(refType);
				Vector additionalContainedElements = SchemaUtils.getContainedElementDeclarations(refType.getNode(), _symTbl);
				if (additionalContainedElements != null) {
					containedElements.addAll(additionalContainedElements);
				}
			}
		}
		// Children are listed with the extension ancestors' elements first, then the type's own or
		// inherited declarations.
		ArrayList lst = new ArrayList();
		// add all the extendeds types first
		if (extensionElements != null) {
			lst.addAll(extensionElements);
		}
		// now add all the contained elements
		if (containedElements != null) {
			lst.addAll(containedElements);
		}
		boolean isEnum = isEnumeration(elemType);
		TypeEntry loopType = elemType;
		while (!isEnum && loopType.getRefType() != null) {
			loopType = loopType.getRefType();
			isEnum = isEnumeration(loopType);
		}
		int elemCnt = lst.size();
		// add a special case where the elemType is an enum and only has value
		// sub element
		if (isEnum && elemCnt == 1
				&& "value".equals(((ElementDecl) lst.get(0)).getQName().getLocalPart())) {
			ElementDecl elementChild = (ElementDecl) lst.get(0);
			elTpm.setExtType(elementChild.getType().getQName());
			elemCnt = 0;
			elTpm.setComponent(false);
		}
		elTpm.setAsEnumeration(isEnum);
		int order = 0;
		// Each child gets a temporary id from opMap and elTpm as its parent. order is a running
		// counter, so a group reference's members are spliced in flat: children a, group(g1, g2),
		// b get orders 0, 1, 2, 3.
		for (int ind = 0; ind < elemCnt; ind++) {
			ElementDecl elementChild = (ElementDecl) lst.get(ind);
			TypeMapping typeMapping = TypeMapping.createTypeMapping(null, null, opMap.getNextTpmId(), elTpm);//use null to let secondary tpms determine how to name it.
			typeMapping = processElementDecl(typeMapping, elementChild, elTpm, opMap);
			//the ones with flattened elements
			if (!typeMapping.isGroupRef()) {
				typeMapping.setOrder(order++);
				typeMapping.setDefaultValue(getDeclarationAttribute(elemType.getNode(), elementChild.getQName(), "default"));
				if (isChoiceOrAll) {
					typeMapping.setOptional(true);//the key is to make it optional! since only one of it appears.
				}
				elTpm.addElement(typeMapping);
			} else {
				Iterator iter = typeMapping.getElements().iterator();
				while (iter.hasNext()) {
					TypeMapping tpm = (TypeMapping)iter.next();
					tpm.setOrder(order++);
					tpm.setParent(elTpm);
					elTpm.addElement(tpm);
				}
			}
		}
	}

	/**
	 * Returns the QName of the complex type extension base, or null for a type that is not a
	 * DefinedType or has no base.
	 */
	private QName getExtType(TypeEntry elemType,SymbolTable symbolTable){
		QName extType = null;
		if (elemType instanceof DefinedType) {
			DefinedType defType = (DefinedType) elemType;
			TypeEntry tp = defType.getComplexTypeExtensionBase(symbolTable);
			if (tp != null) {
				extType = tp.getQName();
			}
		}
		return extType;
	}
	/**
	 * Process the element and determines whehter the type is a complex type or
	 * a basetype
	 */
	private TypeMapping processElementDecl(TypeMapping returnValue,ElementDecl element, TypeMapping parentTp, OperationMapping opMap) throws AGException {
		// set the parent always before the method processElement Type.
		returnValue.setParent(parentTp);
		// Computed before the branches so that a simple content extension can override both paths
		// afterwards.
		QName exBaseType = isExtendedSimpleContent(element.getType());
		if (this.isComplexElement(element.getType())) { // it's a complex type
			// A type that the parent reports through hasType, checked along the element type's
			// refType chain, is recorded by name and type only as a component and is not expanded
			// again.
			if (this.isRepeatedElement(element, element.getType(), returnValue,parentTp)){
				//do nothing.
			} else {
				returnValue.setElementType(element.getType().getQName());
				if (this.isRepeatedType(element, returnValue, parentTp)) {
					//do nothing.
				} else {// pick up all the spawned types until there is a basetype or simpleType
					returnValue = processElementType(element.getType(), element.getQName(), returnValue, opMap);
				}
			}
		} else { // it's a simple type(simpleType or BaseType)
			returnValue = processElementType(element.getType(), element.getQName(), returnValue, opMap);
			returnValue.setCarryover(checkIfCarryover(element, parentTp));
			// defensive code, to avoid carryover types
			ArrayList lst = new ArrayList();
			// A simple element gets an empty element list, so it carries no child mappings.
			returnValue.setElements(lst);
		}
		if (exBaseType != null) {
			// simple content extension: map it as a simple value of the base type
			returnValue.setExtType(exBaseType);
			returnValue.setComponent(false);
		}
		returnValue.setElementName(element.getQName());
		returnValue.setAsArray(this.checkIfArray(element, returnValue.isArray()));
		returnValue.setGroupRef(isGroup(element.getType()));
		if (element.getMinOccursIs0()) {
			returnValue.setOptional(true);
		}
		// if it's an element with complex referenece then we get the min/maxOccurs from the node
		if (element.getType() != null && element.getType().getNode() != null){
			NamedNodeMap attrs = element.getType().getNode().getAttributes();
			// An array whose type node has no minOccurs attribute is also treated as optional.
			if (attrs != null && returnValue.isArray() && attrs.getNamedItem("minOccurs") == null) {
				returnValue.setOptional(true);
			}
		}
		returnValue.setNillable(element.getNillable());
		if (!returnValue.isArray()){
			// A non-array element still becomes an array when the parent type's content holds a
			// choice that repeats.
			returnValue.setAsArray(isArrayFromParentChoice(returnValue.getParent()));
		}
		return returnValue;
	}
	
	/**
	 * Looks up the parent's element type in the symbol table and searches its schema node; false
	 * when there is no parent, no such type or no node.
	 */
	private boolean isArrayFromParentChoice(TypeMapping parentTpm) {
		boolean ret = false;
		if (parentTpm != null) {//there is a parent
			Type type = _symTbl.getType(parentTpm.getElementType());
			Node nd = type != null?type.getNode():null;
			if (nd != null){
				ret = goUntilElement(nd);
			}
		}
		return ret;
	}

	/**
	 * Depth-first search that stops at the first choice and does not descend into element
	 * children. With maxOccurs present, any value other than "1" counts, such as "3" or
	 * "unbounded". Without it, a minOccurs other than "0" or "1" counts, such as "2". A null
	 * attribute value falls back to its first child's value.
	 */
	private boolean goUntilElement(Node parentNode) {
		boolean found = false;
		boolean ret = false;
		NodeList lst = parentNode.getChildNodes();
		Node kid;
		for (int ind = 0; ind < lst.getLength() && !found & !ret; ind++){
			kid = lst.item(ind);
			if ("choice".equals(kid.getLocalName())){
				found = true;
				Node attrNode = kid.getAttributes().getNamedItem("maxOccurs");//which is what make it an array
				if (attrNode != null) {
					String value = attrNode.getNodeValue();
					value =  value== null && attrNode.getFirstChild() != null? attrNode.getFirstChild().getNodeValue():value;
					if (value != null) {
						ret = "unbounded".equals(value.trim()) || (!"1".equals(value.trim()));
					}
				} else {
					attrNode = kid.getAttributes().getNamedItem("minOccurs");//which is what make it an array
					if (attrNode != null) {
						String value = attrNode.getNodeValue();
						value =  value== null && attrNode.getFirstChild() != null? attrNode.getFirstChild().getNodeValue():value;
						if (value != null) {
							ret = !"0".equals(value.trim()) && !"1".equals(value.trim());
						}
					}
				} 
			}  else if (!"element".equals(kid.getLocalName())){
				ret  = goUntilElement(kid);
			}
		}
		return ret;
	}

	/**
	 * Goes to the end of the refType chain and returns the first BaseType among its nested types.
	 * When there is none, it returns that last type's QName; with several base types, set
	 * iteration order decides.
	 */
	private QName getTypeQName(TypeEntry tp) {
		// set default
		QName result = null;
		TypeEntry tempPrev = tp;
		TypeEntry temp = tp;
		while (temp != null) {
			tempPrev = temp;
			temp = temp.getRefType();
		}
		HashSet nestedTypes = tempPrev.getNestedTypes(_symTbl, false);
		int size = nestedTypes.size();
		if (size == 0) {
		} else { // there is a baseType
			Iterator iter = nestedTypes.iterator();
			boolean found = false;
			while (iter.hasNext() && !found) {
				Object obj = iter.next();
				if (obj instanceof BaseType) {
					Type tpi = (Type) obj;
					found = true;
					result = tpi.getQName();
				}
			}
		}
		// if there is not basetype then the typeQName should be the last
		// element
		if (result == null) {
			result = tempPrev.getQName();
		}
		return result;
	}

	/**
	 * Checks restriction children directly. For a simpleType child it looks at the second child
	 * node rather than the first.
	 */
	private boolean isEnumeration(TypeEntry element) {
		boolean found = false;
		if (element.getNode() == null)
			return false;
		NodeList list = element.getNode().getChildNodes();
		int len = list == null ? 0 : list.getLength();
		Node myNode;
		for (int ind = 0; ind < len && !found; ind++) {
			myNode = list.item(ind);
			if ("restriction".equals(myNode.getLocalName())) {
				found = isEnumInRestriction(myNode);
			} if ("simpleType".equals(myNode.getLocalName())) {
				Node myGrandChild = myNode.getFirstChild().getNextSibling();// Need to flip to a type restriction
				if ("restriction".equals(myGrandChild.getLocalName())) {
					found = isEnumInRestriction(myGrandChild);
				}
			}
		}
		return found;
	}

	/**
	 * The loop advances before testing, so the first child node is never examined; true at the
	 * first enumeration facet with a non-null value attribute.
	 */
	private boolean isEnumInRestriction(Node myNode) {
		boolean found = false;
		Node myChild = myNode.getFirstChild();
		while (myChild != null && !found) {
			myChild = myChild.getNextSibling();
			if (myChild != null && myChild.getLocalName() != null
					&& myChild.getLocalName().equals("enumeration")) {
				String myValue = myChild.getAttributes().getNamedItem("value").getNodeValue();
				found = myValue != null;
			}
		}
		return found;
	}

	/**
	 * An already-true flag is kept. Otherwise any of these makes the element an array: a type
	 * local name containing "unbounded", a maxOccurs that is unbounded or not exactly one, or a
	 * type node with minOccurs above one. Integer.decode accepts "2" or "0x2", and a non-numeric
	 * value throws NumberFormatException.
	 */
	private boolean checkIfArray(ElementDecl element, boolean isArray) {
		boolean rc = isArray;
		if (!rc) {
			if (element.getType().getQName().getLocalPart().indexOf("unbounded") != -1) {
				rc = true;
			}
		}
		if (!rc && (element.getMaxOccursIsUnbounded() || !element.getMaxOccursIsExactlyOne())){
				rc = true;
		}
		if (!rc && element.getType().getNode() != null) {
			NamedNodeMap attrs = element.getType().getNode().getAttributes();
			if (attrs.getNamedItem("minOccurs") != null) {
				String num = attrs.getNamedItem("minOccurs").getNodeValue();
				rc = Integer.decode(num).intValue() > 1;
			}
		}
		return rc;
	}

	/**
	 * Always returns false, so setCarryover receives false for every simple element.
	 */
	private boolean checkIfCarryover(ElementDecl element, TypeMapping parentTp) {
		boolean rc = false;
		return rc;
	}

	// It could be done all on one lookup with ElementDecl.getQName but since
	// SimpleTypes seem to have refType then to find them we have to look
	// through the refType chain
	QName isExtendedSimpleContent(TypeEntry typeEn) {
		// Checks the type itself, then walks its refType chain, stopping at the first simple link
		// that yields a QName.
		QName type = null;
		if (typeEn.isSimpleType() && typeEn instanceof DefinedType) {
			type = getExtendedSimpleContentFromType((DefinedType) typeEn);
		}
		typeEn = typeEn.getRefType();
		while (typeEn != null && type == null) {
			if (typeEn.isSimpleType()) {
				type = getExtendedSimpleContentFromReferedType(typeEn);
			}
			typeEn = typeEn.getRefType();
		}
		return type;
	}

	private QName getExtendedSimpleContentFromType(DefinedType defType) {
		QName type = null;
		TypeEntry extBaseType = defType
				.getComplexTypeExtensionBase(_symTbl);
		if (extBaseType != null) {
			type = extBaseType.getQName();
		}
		return type;
	}

	private QName getExtendedSimpleContentFromReferedType(TypeEntry typeEn) {
		// Prefers a complex extension base. Otherwise it takes the last BaseType among the nested
		// types, because the loop does not stop at the first.
		QName type = null;
		if (typeEn instanceof DefinedType) {
			DefinedType defType = (DefinedType) typeEn;
			type = getExtendedSimpleContentFromType(defType);
			// if type is null, there may be a nested type which is a basetype
			// extended like this:
			// <simpleType name="payCode">
			// <restriction base="string">
			// </restriction>
			// </simpleType/>
			if (type == null) {
				Iterator iter = defType.getNestedTypes(_symTbl, false).iterator();
				while (iter.hasNext()) {
					Object obj = iter.next();
					if (obj instanceof BaseType) {
						type = ((Type) obj).getQName();
					}
				}
			}
		}
		return type;
	}

	/**
	 * Recursive: the first simple or base type in the refType chain gives false, and reaching the
	 * chain's end without one gives true.
	 */
	private boolean isComplexElement(TypeEntry tpen) {
		boolean rc = false;
		if (tpen.isSimpleType() || tpen.isBaseType()) {
			rc = false;
		} else if (tpen.getRefType() == null) {
			rc = true;
		} else {
			rc = this.isComplexElement(tpen.getRefType());
		}
		return rc;
	}

	/**
	 * Checks only the element's own type against the parent, unlike isRepeatedElement, which also
	 * tries each type along the refType chain.
	 */
	private boolean isRepeatedType(ElementDecl element, TypeMapping tpm, TypeMapping parent) {
		boolean rc = false;
		if (parent.hasType(element.getType().getQName())) {
			_logger.debug("Circular reference: "+ element.getQName().toString());
			rc = true;
			tpm.setElementName(element.getQName());
			tpm.setElementType(element.getType().getQName());
			tpm.setComponent(true);
		}
		return rc;
	}

	private boolean isRepeatedElement(ElementDecl element, TypeEntry type, TypeMapping tpm, TypeMapping parent) {
		boolean rc = false;
		if (parent.hasType(type.getQName())) {
			rc = true;
			_logger.debug("Circular reference: "+ type.getQName().toString());
			tpm.setElementName(element.getQName());
			tpm.setElementType(type.getQName());
			tpm.setComponent(true);
		} else if (type.getRefType() != null) {
			rc = this.isRepeatedElement(element, type.getRefType(), tpm, parent);
		}
		return rc;
	}

	/**
	 * Maps the plural XSD list types to their item type by local name, in the 1999, 2000/10 and
	 * 2001 schema namespaces; any other name returns null.
	 */
	private QName getBuiltInListType(QName qname) {
		QName val = null;
		String namespace = qname.getNamespaceURI();
		if (namespace.equals("http://www.w3.org/1999/XMLSchema") || namespace.equals("http://www.w3.org/2000/10/XMLSchema") || namespace.equals("http://www.w3.org/2001/XMLSchema")) {
			String name = qname.getLocalPart();
			if (name.equals(Constants.XSD_NMTOKENS.getLocalPart())) {
				val = Constants.XSD_NMTOKEN;
			} else if (name.equals(Constants.XSD_IDREFS.getLocalPart())) {
				val = Constants.XSD_IDREF;
			} else if (name.equals(Constants.XSD_ENTITIES.getLocalPart())) {
				val = Constants.XSD_ENTITY;
			}
		}
		return val;
	}

	/**
	 * Only direct children in the 2001 schema namespace count; all is grouped with choice, so
	 * every child becomes optional.
	 */
	private boolean isChoiceOrAll(TypeEntry elemType) {

		NodeList ndlst = elemType.getNode().getChildNodes();
		boolean isChoice = false;;
		Node nd;
		for (int ind = 0; ind < ndlst.getLength() && !isChoice; ind++) {
			nd = ndlst.item(ind);
			if (nd != null && "http://www.w3.org/2001/XMLSchema".equals(nd.getNamespaceURI()) && "choice".equals(nd.getLocalName())) {
				isChoice = true;
			} else if (nd != null && "http://www.w3.org/2001/XMLSchema".equals(nd.getNamespaceURI()) && "all".equals(nd.getLocalName())) {
				isChoice = true; // treat this as a choice in that they appear
				// (or not) in any order
			}
		}
		return isChoice;
	}

	/**
	 * True when the type's own node is an XML Schema group, which processComplexElementType then
	 * flattens into its parent.
	 */
	private boolean isGroup(TypeEntry elemType) {

		boolean isGroup = false;;
		Node nd = elemType.getNode();
		if (nd != null && "http://www.w3.org/2001/XMLSchema".equals(nd.getNamespaceURI()) && "group".equals(nd.getLocalName())) {
			isGroup = true;
		}
		return isGroup;
	}

	/**
	 * Reads the nillable attribute's first child text, so only the exact string "true" counts; a
	 * node without attributes or without that attribute gives false.
	 */
	boolean isNillable(TypeEntry tpEntry) {
		boolean isNillable = false;
		NamedNodeMap nodeMap = tpEntry.getNode().getAttributes();
		Node namedItem = null;
		if (nodeMap != null) {
			namedItem = nodeMap.getNamedItem("nillable");
		}
		if (namedItem != null && namedItem.getFirstChild() != null) {
			isNillable = "true".equals(namedItem.getFirstChild().getNodeValue());
		}
		return isNillable;
	}

	boolean isSoapArrayType(TypeEntry elem) {
		return false;
	}

	/**
	 * Recursively merges the bindings of every imported definition into the map obtained from
	 * def.getBindings(); because of putAll, a later import replaces an earlier entry under the
	 * same QName.
	 */
	private Map<QName, Binding> getBindings(Definition def) {
		Map<QName, Binding> bindings = def.getBindings();
		if (def.getImports() != null) {
			Iterator<List<Import>> iter = def.getImports().values().iterator();
			while (iter.hasNext()) {
				List<Import> lst = iter.next();
				Iterator<Import> iter2 = lst.iterator();
				Map<QName, Binding> otherBindings = null;
				while (iter2.hasNext()) {
					otherBindings = getBindings(iter2.next().getDefinition());
					if (otherBindings != null) {
						bindings.putAll(otherBindings);
					}
				}
			}
		}
		return bindings;
	}

	/**
	 * Same recursive merge as getBindings, applied to services.
	 */
	private Map<QName, Service> getServices(Definition def) {
		Map<QName, Service> services = def.getServices();
		if (def.getImports() != null) {
			Iterator<List<Import>> iter = def.getImports().values().iterator();
			while (iter.hasNext()) {
				List<Import> lst = iter.next();
				Iterator<Import> iter2 = lst.iterator();
				Map<QName, Service> otherServices = null;
				while (iter2.hasNext()) {
					otherServices = getServices(iter2.next().getDefinition());
					if (otherServices != null) {
						services.putAll(otherServices);
					}
				}
			}
		}
		return services;
	}

	/**
	 * Returns an attribute (such as "default" or "use") of the schema declaration named name
	 * under node, or null when it has none: Axis 1.4's symbol table keeps neither.
	 */
	static String getDeclarationAttribute(Node node, QName name, String attribute) {
		NodeList children = node == null ? null : node.getChildNodes();
		for (int i = 0; children != null && i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof org.w3c.dom.Element) {
				org.w3c.dom.Element decl = (org.w3c.dom.Element) child;
				if (name.getLocalPart().equals(decl.getAttribute("name"))) {
					return decl.hasAttribute(attribute) ? decl.getAttribute(attribute) : null;
				}
				String value = getDeclarationAttribute(child, name, attribute);
				if (value != null) {
					return value;
				}
			}
		}
		return null;
	}
}
