/*
 * Parses a raw SOAP SubscriptionEnd notification and keeps its Reason text. One static
 * OperationMapping, built once from a TypeMapping tree of SubscriptionEnd with
 * SubscriptionManager, Status and Reason children, is given to a new InternalMessage, and
 * SoapDeserializer fills that message from the bytes. Only the Reason is read; the other mapped
 * elements are not kept.
 */
package net.rim.wica.ag.services.connector.wse;

import java.util.LinkedList;
import java.util.List;

import javax.xml.namespace.QName;

import net.rim.wica.ag.services.application.OperationMapping;
import net.rim.wica.ag.services.application.TypeMapping;
import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.ag.services.message.Message;
import net.rim.wica.ag.services.message.MessageFactory;
import net.rim.wica.ag.services.transformer.serializer.DeserializationException;
import net.rim.wica.ag.services.transformer.serializer.Deserializer;
import net.rim.wica.ag.services.transformer.serializer.soap.SoapDeserializer;

public class SubscriptionEnd {

    /**
     * Must stay above OPERATION_MAPPING, because static fields initialize in textual order and
     * getOperationMapping needs these values.
     */
    private static String                   WSE = ("http://schemas.xmlsoap.org/ws/2004/08/eventing");
    private static String                   WSA = ("http://schemas.xmlsoap.org/ws/2004/08/addressing");
    private static String                   XS  = ("http://www.w3.org/2001/XMLSchema");

    /**
     * Has only a backend response side, because this class only reads incoming SubscriptionEnd
     * bodies and never builds one.
     */
    private static OperationMapping OPERATION_MAPPING = getOperationMapping();

    private String _reason;

    /**
     * A DeserializationException from the deserializer propagates, so no instance is created for
     * bytes that fail to parse.
     */
    public SubscriptionEnd(byte[] subscriptionEnd) throws DeserializationException {
        InternalMessage im = MessageFactory.createInternalMessage( OPERATION_MAPPING );
        im.setType( Message.WICLET_MESSAGE_RESPONSE );
        Deserializer deserializer = new SoapDeserializer();
        // im is reassigned because the Reason is read from the message that deserialize returns,
        // not from the one passed in.
        im = deserializer.deserialize( subscriptionEnd, im );
        // The path SubscriptionEnd>Reason follows element names in the mapping tree, and the value
        // is cast to String.
        _reason = (String)im.getValue( "SubscriptionEnd>Reason" );
    }

    public String getReason() {
        return _reason;
    }

    private static OperationMapping getOperationMapping() {
        OperationMapping op = new OperationMapping();
        op.setOperationName( new QName( WSE, "SubscriptionEnd" ) );
        op.setBackendResponse( getResponseTypeMappings() );
        return op;
    }

    private static List getResponseTypeMappings() {
        List root = new LinkedList();

        TypeMapping subscriptionEnd = getSubscriptionEndTypeMapping();

        root.add( subscriptionEnd );

        return root;
    }

    /**
     * Root of the response tree. Leaves below it are non-component mappings with an XML Schema
     * external type, and elements with children are components.
     */
    private static TypeMapping getSubscriptionEndTypeMapping() {
        TypeMapping subscriptionEnd = new TypeMapping();

        subscriptionEnd.setElementName( new QName( WSE, "SubscriptionEnd" ) );
        subscriptionEnd.setElementType( new QName( WSE, "SubscriptionEnd" ) );
        subscriptionEnd.setComponent( true );

        subscriptionEnd.addElement( getSubscriptionManagerTypeMapping() );
        subscriptionEnd.addElement( getStatusTypeMapping() );
        subscriptionEnd.addElement( getReasonTypeMapping() );

        return subscriptionEnd;
    }

    private static TypeMapping getSubscriptionManagerTypeMapping() {
        TypeMapping subscriptionManager = new TypeMapping();

        subscriptionManager.setElementName( new QName( WSE, "SubscriptionManager" ) );
        subscriptionManager.setElementType( new QName( WSA, "EndpointReferenceType" ) );
        subscriptionManager.setComponent( true );

        subscriptionManager.addElement( getAddressTypeMapping() );
        subscriptionManager.addElement( getReferenceParametersTypeMapping() );

        return subscriptionManager;
    }
    /**
     * Public and static, so other code can reuse it; each call returns a new mapping that types
     * the Status value as xs:anyURI.
     */
    public static TypeMapping getStatusTypeMapping() {
        TypeMapping status = new TypeMapping();

        status.setElementName( new QName( WSE, "Status" ) );
        status.setElementType( new QName( WSE, "OpenSubscriptionEndCodeType" ) );
        status.setExtType( new QName( XS, "anyURI" ) );
        status.setComponent( false );

        return status;
    }

    /**
     * Also public; it maps Reason as xs:string, which matches the constructor's cast of that value
     * to String.
     */
    public static TypeMapping getReasonTypeMapping() {
        TypeMapping reason = new TypeMapping();

        reason.setElementName( new QName( WSE, "Reason" ) );
        reason.setElementType( new QName( WSE, "LanguageSpecificStringType" ) );
        reason.setExtType( new QName( XS, "string" ) );
        reason.setComponent( false );

        return reason;
    }

    private static TypeMapping getAddressTypeMapping() {
        TypeMapping address = new TypeMapping();
        address.setElementName( new QName( WSA, "Address" ) );
        address.setElementType( new QName( WSA, "AttributedURI" ) );
        address.setExtType( new QName( XS, "anyURI" ) );
        address.setComponent( false );

        return address;
    }
    /**
     * Supplies the Identifier leaf under SubscriptionManager, which this class maps but never
     * reads.
     */
    private static TypeMapping getReferenceParametersTypeMapping() {
        TypeMapping referenceParameters = new TypeMapping();

        referenceParameters.setElementName( new QName( WSA, "ReferenceParameters" ) );
        referenceParameters.setElementType( new QName( WSA, "ReferenceParametersType" ) );
        referenceParameters.setComponent( true );

        referenceParameters.addElement( getIdentifierTypeMapping() );

        return referenceParameters;
    }

    private static TypeMapping getIdentifierTypeMapping() {
        TypeMapping identifier = new TypeMapping();
        identifier.setElementName( new QName( WSE, "Identifier" ) );
        identifier.setElementType( new QName( XS, "string" ) );
        identifier.setComponent( false );
        return identifier;
    }
}
