/*
 * Builds OperationMapping objects for the operations of a WSDL HTTP binding, reusing the parent's
 * WSDL processing and overriding only the HTTP-specific steps. getBindingElement picks the
 * binding's HTTP extension, getAdditionalBindingInfo copies its verb into the ServiceDescriptor,
 * and getEndPoint takes the first http:address location unless a descriptor was already supplied.
 * processOperation then marks url-encoded inputs, records the http:operation location, builds the
 * connector mapping and checks HTTPS. It also fills the request and response type lists, security
 * modes and message codes, allocating a new request code when none was found.
 */
package net.rim.wica.ag.services.application.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.http.HTTPAddress;
import javax.wsdl.extensions.http.HTTPBinding;
import javax.wsdl.extensions.http.HTTPOperation;
import javax.wsdl.extensions.http.HTTPUrlEncoded;
import javax.xml.namespace.QName;

import net.rim.wica.ag.base.exception.AGException;
import net.rim.wica.ag.services.application.ConnectorMapping;
import net.rim.wica.ag.services.application.OperationMapping;
import net.rim.wica.ag.services.application.TypeMapping;
import net.rim.wica.ag.services.application.WicletMapping;

import org.apache.axis.wsdl.symbolTable.SymbolTable;

/**
 * This is the HTTP binding implementation of the Web Service.
 * It simply subclasses MapOperationsWSDL and overrides some of the methods
 */

public class MapOperationsHTTP extends MapOperationsWSDL {
	public MapOperationsHTTP(String wicletName, String wicletVersion, SymbolTable symTbl, Annotation an, WicletDef wicDef,
													 WicletMapping wicletMapping, byte[] bundle) {
		super(wicletName, wicletVersion, symTbl, an, wicDef, wicletMapping, bundle);
	}

	/**
	 * Returns the first extension element in the WSDL HTTP namespace; element is reset to null on
	 * every mismatch, so a null, empty or non-matching list yields null rather than the last
	 * element examined.
	 */
	@Override
	ExtensibilityElement getBindingElement(Binding binding) {
		List elements = binding.getExtensibilityElements();
		ExtensibilityElement element = null;

		if (elements!=null) {
			Iterator iter = elements.iterator();
			while (iter.hasNext()) {
				element = (ExtensibilityElement) iter.next();
				if ("http://schemas.xmlsoap.org/wsdl/http/".equals(element.getElementType().getNamespaceURI())) {
					return element;
				} else {
					element = null;
				}
			}
		}

		return element;
	}

	/**
	 * A non-null overridenURL stops the loop before its first pass and is returned as is;
	 * otherwise the first HTTPAddress in portElements supplies the location, and null is returned
	 * if there is none.
	 */
	@Override
	public ServiceDescriptor getEndPoint(ServiceDescriptor overridenURL, List portElements, String overridenUrl, String agUrl) {
		ServiceDescriptor locationURI = overridenURL;
		for (int i=0; i<portElements.size()&&locationURI==null; i++) {
			if ( portElements.get(i) instanceof HTTPAddress ) {
				HTTPAddress address = (HTTPAddress)portElements.get(i);
				locationURI = new ServiceDescriptor(address.getLocationURI());
			}
		}

		return locationURI;
	}

	/**
	 * Order matters here: the ServiceDescriptor must be updated with the url-encoded flag and
	 * location before the connector mapping is created from it and before the HTTPS check.
	 */
	@Override
	OperationMapping processOperation(Port port, BindingOperation bindingOperation, ServiceDescriptor serviceDesc, boolean isHttpsAllowed) throws AGException {
		Operation operation = bindingOperation.getOperation();
		OperationMapping operationMapping = new OperationMapping(_wicDef.getNextTpmId());
		operationMapping.setWicletMapping(_wicletMapping);

		BindingInput bi = bindingOperation.getBindingInput();
		List biLst = bi.getExtensibilityElements();
		Iterator iter = biLst.iterator();
		HashMap<String, String> urlEncodedParts = new HashMap<String, String>();
		// urlEncodedParts is filled only when the binding input carries an HTTPUrlEncoded element,
		// and is later handed to processOperationInput.
		while(iter.hasNext()) {
			ExtensibilityElement exEl = (ExtensibilityElement)iter.next();
			if (exEl instanceof HTTPUrlEncoded) {
				serviceDesc.setUrlEncoded(true);

				Message inputMessage = operation.getInput().getMessage();

				// get the message parts
				List<Part> bodyParts = new ArrayList<Part>(inputMessage.getParts().values());
				Iterator<Part> partsIter = bodyParts.iterator();
				while(partsIter.hasNext()) {
					Part myPart = partsIter.next();
					String name = myPart.getName();
					// The element's local name is preferred over the part name; key and value are
					// the same string, so the map works as a set of part names.
					if(myPart.getElementName() != null) {
						name = myPart.getElementName().getLocalPart();
					}
					urlEncodedParts.put(name, name);
				}									
			}

		}

		// This loop follows the loop over binding input extensions, so the location is set
		// even if the binding input has no extension elements; when several
		// HTTPOperation elements exist, the last one wins.
		Iterator bIter = bindingOperation.getExtensibilityElements().iterator();
		while(bIter.hasNext()) {
			ExtensibilityElement exEl = (ExtensibilityElement)bIter.next();
			if (exEl instanceof HTTPOperation) {
				HTTPOperation op = (HTTPOperation)exEl;
				serviceDesc.setLocation(op.getLocationURI());
			}
		}

		ConnectorMapping conMapping = ConnectorMappingFactory.getInstance().createConnectorInfoMapping(serviceDesc, port, bindingOperation);
		validateForHttps(serviceDesc,isHttpsAllowed);
		operationMapping.setConnectorMapping(conMapping);
		// The operation name takes its namespace from the input message, or from the output
		// message when the operation has no input.
		QName requestMsgQName = operation.getInput() != null ? operation.getInput().getMessage().getQName() : operation.getOutput().getMessage().getQName();
		operationMapping.setOperationName(new QName(requestMsgQName.getNamespaceURI(), operation.getName()));

		QName requestQName = null;
		if (operation.getInput() != null)
			requestQName = operation.getInput().getMessage().getQName();

		BindingInput bip = bindingOperation.getBindingInput();
		List<TypeMapping> inputTypes = processOperationInput(operation, bip, operationMapping, urlEncodedParts);
		operationMapping.setBackendRequest(inputTypes);

		String wicName = null;
		// The annotation maps the request message to a wiclet component, whose security mode and
		// type list are copied; the list goes through cloneIfUsed before being attached.
		if (_an.getMessageByQName(requestQName)!=null) {
			wicName = _an.getMessageByQName(requestQName).getName();
			operationMapping.setRequestSecurityMode(_wicDef.getComponent(wicName).getSecurityMode());
			List<TypeMapping> lst = _wicDef.getTpmForMsg(wicName);
			lst = cloneIfUsed(wicName, lst, operationMapping);
			operationMapping.setWicletRequest(lst);
		}

		// Process operation output
		QName respQName = null;
		// With no output message the operation is flagged one-way and respQName stays null.
		if (operation.getOutput()!=null)
			respQName = operation.getOutput().getMessage().getQName();
		else
			operationMapping.setIsOneWay(true);

		List<TypeMapping> returnTypes = processOperationOutput(operation, operationMapping);
		operationMapping.setBackendResponse(returnTypes);

		// For the response the wiclet component also supplies the keep-last and silent flags used
		// for notifications and background processing.
		if (_an.getMessageByQName(respQName)!=null) {
			wicName = _an.getMessageByQName(respQName).getName();
			operationMapping.setResponseSecurityMode(_wicDef.getComponent(wicName).getSecurityMode());
			List<TypeMapping> lst = _wicDef.getTpmForMsg(wicName);
			lst = cloneIfUsed(wicName, lst, operationMapping);
			operationMapping.setWicletResponse(lst);
			operationMapping.setNotifKeepLastFlag(_wicDef.getComponent(wicName).isKeepLast());
			operationMapping.setIsBackground(_wicDef.getComponent(wicName).isSilent());
		}

		// Retrieve the operation msg names
		String wicletReqMsgName;
		// The request code is looked up only when both the input and its message are present.
		if (null == operation.getInput() || null == operation.getInput().getMessage()) {
			wicletReqMsgName = null;
		} else {
			wicletReqMsgName = (requestQName!=null ? _an.getOperationWicletInputMsgName(operation.getName(), requestQName) : null);
			if ( wicletReqMsgName != null )
				operationMapping.setRequestMessageCode(_wicDef.getMessageId(wicletReqMsgName));
		}

		// A message id found for the output name is applied through setResponseAndRequestMsgCodes.
		if (null != operation.getOutput() && null != operation.getOutput().getMessage()) {
			QName qname = operation.getOutput().getMessage().getQName();
			String wicletMsgName = (qname!=null ? _an.getOperationWicletOutputMsgName(operation.getName(), requestQName) : null);
			if (wicletMsgName != null)
				operationMapping.setResponseAndRequestMsgCodes(_wicDef.getMessageId(wicletMsgName));
		}

		// Value of -1 means no message code was assigned,
		// so create a new message code
		int msgCode = operationMapping.getRequestMessageCode();
		// This check runs last, after both lookups, so a fresh id is allocated only when neither
		// step left a request code other than -1.
		if ( msgCode == OperationMapping.UNDEFINED_MESSAGE_CODE ) {
			msgCode = _wicDef.allocateNextMessageId();
			operationMapping.setRequestMessageCode(msgCode);
		}

		return operationMapping;
	}

	
	/**
	 * Collects the backend request types from all input message parts, starting at part order 0
	 * with an empty header table; the url-encoded names are passed to processBodyParts unchanged.
	 */
	List<TypeMapping> processOperationInput(Operation operation, BindingInput bip, OperationMapping opMap,
		Map<String, String> urlEncodedParts) throws AGException {

		List<TypeMapping> inputTypes = new Vector<TypeMapping>();
		Map<String, String> headerTbl = new HashMap<String, String>();
		int partOrder = 0;

		// Process the input operation
		if (operation.getInput() != null) {

			Message inputMessage = operation.getInput().getMessage();

			// get the message parts
			List<Part> bodyParts = new ArrayList<Part>(inputMessage.getParts().values());

			List<TypeMapping> parts = processBodyParts(inputMessage, operation, partOrder, headerTbl, bodyParts, true,
				opMap, urlEncodedParts);

			// A null result from processBodyParts leaves the list empty, so callers always get a
			// non-null list.
			if (parts != null)
				inputTypes.addAll(parts);
		}

		return inputTypes;
	}


	  /**
	   * Mirrors processOperationInput for the output message, passing null for the header table
	   * and url-encoded names and false for the input flag.
	   */
	  private List<TypeMapping> processOperationOutput(Operation operation, OperationMapping opMap)
      throws AGException {

    List<TypeMapping> outputTypes = new Vector<TypeMapping>();
    int partOrder = 0;

    Message outMessage = null;

    // Process the output operation
    if (operation.getOutput() != null) {
      outMessage = operation.getOutput().getMessage();

      // get the message parts
      List<Part> bodyParts = new ArrayList<Part>(outMessage.getParts().values());

      // process the body parts
      List<TypeMapping> parts = processBodyParts(outMessage, operation, partOrder, null,
          bodyParts, false, opMap, null);

      if (parts != null)
        outputTypes.addAll(parts);
    }

    return outputTypes;
  }


	/**
	 * The cast expects the element returned by getBindingElement; any other extension type would
	 * throw ClassCastException.
	 */
	@Override
	void getAdditionalBindingInfo(ExtensibilityElement element, ServiceDescriptor sd) {
		HTTPBinding hbi = (HTTPBinding) element;
		sd.setHttpMethod(hbi.getVerb());
	}

	/**
	 * Ignores the header table, body list and other arguments and returns every part of the
	 * message, in the parts map's iteration order, as a new list.
	 */
	@Override
  List<javax.wsdl.Part> retrieveMessageParts(Message opMessage, Operation operation,
			int partOrder, Map headerTbl, List bodyParts, boolean input, OperationMapping opMap,
			Map<String, String> urlEncodedParts)
		throws AGException {

		return new ArrayList<Part>(opMessage.getParts().values());
  }



	/**
	 * Same selection as the four-argument getEndPoint: a supplied descriptor wins, otherwise the
	 * first HTTPAddress location is used.
	 */
	public ServiceDescriptor getEndPoint(ServiceDescriptor overridenURL, List portElements, String enpointUrl) {
		ServiceDescriptor locationURI = overridenURL;
		for (int i = 0; i < portElements.size() && locationURI == null; i++) {
			if (portElements.get(i) instanceof HTTPAddress) {
				HTTPAddress address = (HTTPAddress) portElements.get(i);
				locationURI = new ServiceDescriptor(address.getLocationURI());
			}
		}

		return locationURI;
	}
}
