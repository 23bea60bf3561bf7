/*
 * Builds the internal message for a WS-Eventing Unsubscribe call, which is converted to an XML
 * request. All instances share one operation mapping, built at class load, that describes an
 * Unsubscribe body element with a single string Identifier child and an empty response. Each
 * instance fills in the identifier. Callers then set the target endpoint and credentials and the
 * device address before taking the message with getInternalMessage.
 */
package net.rim.wica.ag.services.connector.wse;

import java.util.LinkedList;
import java.util.List;

import javax.xml.namespace.QName;

import net.rim.wica.ag.services.application.OperationMapping;
import net.rim.wica.ag.services.application.TypeMapping;
import net.rim.wica.ag.services.connector.ServerPrincipal;
import net.rim.wica.ag.services.connector.soap.WSConnectorMapping;
import net.rim.wica.ag.services.message.DeviceAddress;
import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.ag.services.message.Message;
import net.rim.wica.ag.services.message.MessageFactory;

/**
 * <code>UnsubscribeRequest</code> is used to create an Unsubscribe
 * InternalMessage which is converted to an XML WS-Eventing request.
 * 
 */
public class UnsubscribeRequest {

	private static String WSE = "http://schemas.xmlsoap.org/ws/2004/08/eventing";

	private static String XS = "http://www.w3.org/2001/XMLSchema";
	
	/**
	 * Must stay declared after WSE and XS, because static fields initialise in textual order and
	 * getOperationMapping reads both namespaces.
	 */
	private static OperationMapping OPERATION_MAPPING = getOperationMapping(); 

	private InternalMessage _im;
	
	/**
	 * 
	 * @param externalId - identifies the previously created subscription to
	 * 					   cancel. If null, then it is not added to the XML.
	 * 					   This is useful for partial message generation of 
	 * 					   this message type.
	 */
	public UnsubscribeRequest(String externalId) {
		_im = MessageFactory.createInternalMessage(OPERATION_MAPPING);
		//set InternalMessae type
		_im.setType(Message.WICLET_MESSAGE_REQUEST);
		// The value path names the Identifier element nested in Unsubscribe, matching the type
		// mappings below. With a null id the element is simply not set.
		if (externalId != null)
			_im.setValue("Unsubscribe>Identifier", externalId);
	}
	
	/**
	 * Sets the target information for the request. This will override any values
	 * defined for the operation mapping.
	 * @param target
	 * @param soapAction
	 * @param username
	 * @param password
	 */
	public void setTargetInfo(String target, String soapAction, String username,
			String password) {
		// A fresh connector mapping replaces whatever the message had, so repeated calls keep only
		// the last target.
		WSConnectorMapping cm = new WSConnectorMapping();
		cm.setTarget(target);
		cm.setSOAPAction(soapAction);
		cm.setUsername(username);
		cm.setPassword(password);
		_im.setConnectorMapping(cm);
	}

	/**
	 * Sets a DeviceAddress object to direct the response.
	 * @param principal
	 */
	public void setDeviceAddress(ServerPrincipal principal) {
		long deviceId = principal.getDeviceId();
		long wicletId = principal.getWicletId();
		DeviceAddress deviceAddress = new DeviceAddress(deviceId, wicletId);
		_im.setDeviceAddress(deviceAddress);
	}
	
	public InternalMessage getInternalMessage() {
		return _im;
	}
	
	/**
	 * Builds the operation mapping supporting Unsubscribe.
	 */
	private static OperationMapping getOperationMapping() {
		OperationMapping op = new OperationMapping();
		op.setOperationName(new QName(WSE, "Unsubscribe"));
		
		op.setBackendRequest(getRequestTypeMappings());
		// No response body content is mapped, so the response list is empty.
		op.setBackendResponse(getResponseTypeMappings());
		
		return op;
	}
	
	/**
	 * Defines the set of message type mappings in the body of the SOAP message.
	 */
	private static List getRequestTypeMappings() {
		List root = new LinkedList();
		
		TypeMapping unsubscribe = getUnsubscribeTypeMapping();
		root.add(unsubscribe);
		
		return root;
	}

	private static List getResponseTypeMappings() {
		return new LinkedList();
	}
	
	private static TypeMapping getUnsubscribeTypeMapping() {		
		// align first element with body document type
		TypeMapping unsubscribe = new TypeMapping();
		unsubscribe.setElementName(new QName(WSE, "Unsubscribe"));
		unsubscribe.setElementType(new QName(WSE, "Unsubscribe"));
		unsubscribe.setComponent(true);
		// Identifier is the only child, so the Unsubscribe body carries exactly one string value.
		unsubscribe.addElement(getIdentifierTypeMapping());
		return unsubscribe;
	}
	
	private static TypeMapping getIdentifierTypeMapping() {		
		TypeMapping identifier = new TypeMapping();	
		identifier.setElementName(new QName(WSE, "Identifier"));
		identifier.setElementType(new QName(XS, "string"));
		identifier.setComponent(false);
		return identifier;
	}
}
