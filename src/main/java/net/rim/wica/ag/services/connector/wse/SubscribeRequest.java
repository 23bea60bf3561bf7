/*
 * Builds the outgoing Subscribe request as an InternalMessage. One static OperationMapping is
 * built once from a tree of TypeMapping objects for the Subscribe request and the
 * SubscribeResponse, and every message created here gets it. The constructor fills leaf values by
 * '>'-separated paths whose segments are element local names from that tree, and it skips any null
 * argument. Callers then add the backend target and credentials with setTargetInfo and the device
 * identity with setDeviceAddress, and finally take the message from getInternalMessage. Nothing
 * enforces that order, because the message already exists once construction finishes.
 */
package net.rim.wica.ag.services.connector.wse;

import java.util.Calendar;
import java.util.Date;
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

public class SubscribeRequest {

    /**
     * Static fields initialize in textual order, so these namespace strings must stay declared
     * above OPERATION_MAPPING; if they were moved below it, they would still be null when
     * getOperationMapping builds its QNames.
     */
    private static String                   WSE = ("http://schemas.xmlsoap.org/ws/2004/08/eventing");
    private static String                   WSA = ("http://schemas.xmlsoap.org/ws/2004/08/addressing");
    private static String                   RIM = ("http://maker.example/wica/ag/ws-eventing-event-sink");
    private static String                   XS  = ("http://www.w3.org/2001/XMLSchema");

    /**
     * Built once when the class loads, and every SubscribeRequest passes this same object to
     * MessageFactory, so it must not be altered for a single request.
     */
    private static OperationMapping OPERATION_MAPPING = getOperationMapping();

    /**
     * Created in the constructor and returned as-is by getInternalMessage, so the setters below
     * and the caller all work on one message.
     */
    private InternalMessage _im;

    /**
     * Any argument may be null, and a null one leaves its element unset; for example, new
     * SubscribeRequest(null, url, null, null, null) sets only the NotifyTo address.
     */
    public SubscribeRequest(String subscriptionId,
                            String notifyTo,
                            String endTo,
                            Date expires,
                            String filterInstance) {
        _im = MessageFactory.createInternalMessage( OPERATION_MAPPING );
        _im.setType( Message.WICLET_MESSAGE_REQUEST );
        // Each path walks the request tree below: Subscribe, then its EndTo child, then that
        // child's Address leaf. Renaming an element in a mapping means changing the matching path
        // here.
        if (endTo != null) {
            _im.setValue( "Subscribe>EndTo>Address", endTo );
        }
        if (notifyTo != null) {
            _im.setValue( "Subscribe>Delivery>NotifyTo>Address", notifyTo );
        }
        if (subscriptionId != null) {
            // The same id is written under both EndTo and NotifyTo, since each has its own
            // ReferenceProperties child holding a MySubscription leaf.
            _im.setValue( "Subscribe>EndTo>ReferenceProperties>MySubscription", subscriptionId );
            _im.setValue( "Subscribe>Delivery>NotifyTo>ReferenceProperties>MySubscription", subscriptionId );
        }
        if (expires != null) {
        	// Passed as a Calendar, which the xs:dateTime external type of the Expires mapping
        	// writes with its time of day.
        	Calendar expiresTime = Calendar.getInstance();
        	expiresTime.setTime(expires);
        	_im.setValue("Subscribe>Expires", expiresTime);
        }
        if (filterInstance != null) {
        	// Stored as a plain string, matching the xs:string external type of the Filter
        	// mapping.
        	_im.setValue("Subscribe>Filter", filterInstance);
        }
    }

    /**
     * Builds a fresh WSConnectorMapping on every call from the four values as given, nulls
     * included, and attaches it to the message.
     */
    public void setTargetInfo(String target, String soapAction, String username, String password) {
        WSConnectorMapping cm = new WSConnectorMapping();
        cm.setTarget( target );
        cm.setSOAPAction( soapAction );
        cm.setUsername( username );
        cm.setPassword( password );
        _im.setConnectorMapping( cm );
    }

    /**
     * The principal must not be null; its device id and wiclet id are combined into one
     * DeviceAddress on the message.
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
     * Runs only from the static initializer. The request side holds the Subscribe tree and the
     * response side holds the SubscribeResponse tree, each as a one-element list.
     */
    private static OperationMapping getOperationMapping() {
        OperationMapping op = new OperationMapping();
        op.setOperationName( new QName( WSE, "Subscribe" ) );
        op.setBackendRequest( getRequestTypeMappings() );
        op.setBackendResponse( getResponseTypeMappings() );
        return op;
    }

    private static List getRequestTypeMappings() {
        List root = new LinkedList();

        TypeMapping subscribe = getSubscribeTypeMapping();

        root.add( subscribe );

        return root;
    }

    private static List getResponseTypeMappings() {
        List root = new LinkedList();

        TypeMapping subscribeResponse = getSubscribeResponseTypeMapping();

        root.add( subscribeResponse );

        return root;
    }

    /**
     * Root of the request tree, with children added in the order EndTo, Delivery, Expires, Filter.
     * Elements that have children are marked as components; leaves are not, and most carry an XML
     * Schema external type.
     */
    private static TypeMapping getSubscribeTypeMapping() {
        TypeMapping subscribe = new TypeMapping();

        subscribe.setElementName( new QName( WSE, "Subscribe" ) );
        subscribe.setElementType( new QName( WSE, "Subscribe" ) );
        subscribe.setComponent( true );

        subscribe.addElement( getEndToTypeMapping() );
        subscribe.addElement( getDeliveryTypeMapping() );
        subscribe.addElement( getExpiresTypeMapping() );
        subscribe.addElement( getFilterTypeMapping() );

        return subscribe;
    }

    /**
     * SubscribeResponse reads this tree back through paths such as
     * SubscribeResponse>SubscriptionManager>Address.
     */
    private static TypeMapping getSubscribeResponseTypeMapping() {
        TypeMapping subscriptionResponse = new TypeMapping();

        subscriptionResponse.setElementName( new QName( WSE, "SubscribeResponse" ) );
        subscriptionResponse.setElementType( new QName( WSE, "SubscribeResponse" ) );
        subscriptionResponse.setComponent( true );

        subscriptionResponse.addElement( getSubscriptionManagerTypeMapping() );
        subscriptionResponse.addElement( getExpiresTypeMapping() );

        return subscriptionResponse;
    }
    
    /**
     * Unlike EndTo and NotifyTo, this endpoint reference holds ReferenceParameters with an
     * Identifier leaf, not ReferenceProperties with MySubscription.
     */
    private static TypeMapping getSubscriptionManagerTypeMapping() {
        TypeMapping subscriptionManager = new TypeMapping();

        subscriptionManager.setElementName( new QName( WSE, "SubscriptionManager" ) );
        subscriptionManager.setElementType( new QName( WSA, "EndpointReferenceType" ) );
        subscriptionManager.setComponent( true );

        subscriptionManager.addElement( getAddressTypeMapping() );
        subscriptionManager.addElement( getReferenceParametersTypeMapping() );

        return subscriptionManager;
    }
    
    private static TypeMapping getEndToTypeMapping() {
        TypeMapping endTo = new TypeMapping();

        endTo.setElementName( new QName( WSE, "EndTo" ) );
        endTo.setElementType( new QName( WSA, "EndpointReferenceType" ) );
        endTo.setComponent( true );

        endTo.addElement( getAddressTypeMapping() );
        endTo.addElement( getReferencePropertiesTypeMapping() );

        return endTo;
    }

    private static TypeMapping getDeliveryTypeMapping() {
        TypeMapping delivery = new TypeMapping();

        delivery.setElementName( new QName( WSE, "Delivery" ) );
        delivery.setElementType( new QName( WSE, "DeliveryType" ) );
        delivery.setComponent( true );

        delivery.addElement( getNotifyToTypeMapping() );

        return delivery;
    }

    private static TypeMapping getExpiresTypeMapping() {
        TypeMapping expires = new TypeMapping();

        expires.setElementName( new QName( WSE, "Expires" ) );
        expires.setElementType( new QName( WSE, "ExpirationType" ) );
        expires.setExtType( new QName( XS, "dateTime" ) );
        expires.setComponent( false );

        return expires;
    }
    
    private static TypeMapping getFilterTypeMapping() {
    	TypeMapping filter = new TypeMapping();
    	
    	filter.setElementName(new QName(WSE, "Filter"));
    	filter.setElementType(new QName(WSE, "FilterType"));
    	filter.setExtType(new QName(XS, "string"));
    	filter.setComponent(false);
    	
    	return filter;
    }
    
    private static TypeMapping getNotifyToTypeMapping() {
        TypeMapping notifyTo = new TypeMapping();

        notifyTo.setElementName( new QName( WSE, "NotifyTo" ) );
        notifyTo.setElementType( new QName( WSA, "EndpointReferenceType" ) );
        notifyTo.setComponent( true );

        notifyTo.addElement( getAddressTypeMapping() );
        notifyTo.addElement( getReferencePropertiesTypeMapping() );

        return notifyTo;
    }
    
    /**
     * Used by EndTo, NotifyTo and SubscriptionManager; each call returns a new instance, so no
     * TypeMapping object appears in two places in the tree.
     */
    private static TypeMapping getAddressTypeMapping() {
        TypeMapping address = new TypeMapping();

        address.setElementName( new QName( WSA, "Address" ) );
        address.setElementType( new QName( WSA, "AttributedURI" ) );
        address.setExtType( new QName( XS, "anyURI" ) );
        address.setComponent( false );

        return address;
    }

    private static TypeMapping getReferencePropertiesTypeMapping() {
        TypeMapping referenceProperties = new TypeMapping();

        referenceProperties.setElementName( new QName( WSA, "ReferenceProperties" ) );
        referenceProperties.setElementType( new QName( WSA, "ReferencePropertiesType" ) );
        referenceProperties.setComponent( true );

        referenceProperties.addElement( getMySubscriptionTypeMapping() );

        return referenceProperties;
    }
    
    private static TypeMapping getReferenceParametersTypeMapping() {
        TypeMapping referenceParameters = new TypeMapping();

        referenceParameters.setElementName( new QName( WSA, "ReferenceParameters" ) );
        referenceParameters.setElementType( new QName( WSA, "ReferenceParametersType" ) );
        referenceParameters.setComponent( true );

        referenceParameters.addElement( getIdentifierTypeMapping() );

        return referenceParameters;
    }
    
    /**
     * The only element in the RIM namespace, and the leaf that the constructor fills with the
     * subscription id.
     */
    private static TypeMapping getMySubscriptionTypeMapping() {
        TypeMapping mySubscription = new TypeMapping();

        mySubscription.setElementName( new QName( RIM, "MySubscription" ) );
        mySubscription.setElementType( new QName( XS, "string" ) );
        mySubscription.setComponent( false );

        return mySubscription;
    }
    
    private static TypeMapping getIdentifierTypeMapping() {
        TypeMapping identifier = new TypeMapping();

        identifier.setElementName( new QName( WSE, "Identifier" ) );
        identifier.setElementType( new QName( XS, "string" ) );
        identifier.setComponent( false );

        return identifier;
    }
}
