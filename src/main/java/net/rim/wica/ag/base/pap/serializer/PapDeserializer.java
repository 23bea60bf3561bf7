/*
 * Reads a PAP XML message (push response, result notification, bad message response and the
 * others PapConstants names) and keeps what the transport asks of it: the message type, push ID,
 * status code and description, and the device PIN from the address element. External entities,
 * such as the PAP DTD named in the DOCTYPE, are never fetched. A message that is not well-formed
 * or lacks a readable status code is reported as PapMessageFormatException with the start of the
 * message as the bad fragment.
 */
package net.rim.wica.ag.base.pap.serializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import net.rim.wica.ag.base.pap.PapConstants;
import net.rim.wica.ag.base.pap.PapException;
import net.rim.wica.ag.base.pap.PapMessageFormatException;

/**
 * Deserializes PAP messages.
 */
public class PapDeserializer
{
    /**
     * Name the root element must have; its first child element is then taken as the PAP message
     * itself.
     */
    private static final String PAP_ELEMENT = "pap";

    /**
     * When true, deserialize also rejects a message missing the push ID, or a result notification
     * missing its address element.
     */
    private boolean _validate;

    /**
     * The fields below hold what the last deserialize call found. The status code and description
     * are set only for messages that carry a result, so otherwise they keep their earlier values
     * (0 and null on a new instance).
     */
    private int _papMessageType = PapConstants.PAP_INVALID_MESSAGE;
    private String _pushID;
    private int _statusCode;
    private String _statusDescription;
    private String _devicePIN;

    /**
     * @param validate when true, a message must also carry the push ID, and a result notification
     *        its address, as the PAP DTD requires
     */
    public PapDeserializer( boolean validate )
    {
        _validate = validate;
    }

    /**
     * Reads the stream to its end, parses it and fills the fields; the getters are only meaningful
     * after this returns. The stream is not closed here.
     */
    public void deserialize( InputStream is )
        throws PapException
    {
        // The whole message is buffered so that the same bytes can be both parsed and quoted as
        // the bad fragment when parsing fails.
        byte[] message;
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            for( int n = is.read( chunk ); n >= 0; n = is.read( chunk ) ) {
                buffer.write( chunk, 0, n );
            }
            message = buffer.toByteArray();
        }
        catch( IOException e ) {
            throw new PapException( e );
        }

        Element root;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // Every external entity, the DTD included, resolves to empty input, so parsing never
            // opens a network connection or file.
            builder.setEntityResolver( new EntityResolver() {
                public InputSource resolveEntity( String publicId, String systemId )
                {
                    return new InputSource( new StringReader( "" ) );
                }
            } );
            // The default factory neither validates against the DTD nor handles namespaces, so tag
            // names are compared exactly as written.
            root = builder.parse( new ByteArrayInputStream( message ) ).getDocumentElement();
        }
        catch( IOException e ) {
            throw new PapException( e );
        }
        catch( ParserConfigurationException e ) {
            throw new PapException( e );
        }
        catch( SAXException e ) {
            // Only malformed XML becomes a format exception; I/O and parser setup failures at 308
            // and 311 stay plain PapExceptions.
            throw new PapMessageFormatException( e.getMessage(), fragment( message ) );
        }

        // Any first child element is accepted here, whatever its name; an unknown name leads to
        // the invalid-message type below.
        Element papMessage = PAP_ELEMENT.equals( root.getTagName() ) ? firstChild( root, null ) : null;
        if( papMessage == null ) {
            throw new PapMessageFormatException( "Not a PAP message", fragment( message ) );
        }
        String name = papMessage.getTagName();
        Element result = papMessage;
        // A push response keeps its status on its response-result child, so a missing child leaves
        // result null and the status is skipped. Notifications, bad message responses and
        // notification responses carry the code on themselves. Push messages and unknown messages
        // have no status.
        if( PapConstants.PUSH_RESPONSE_ELEMENT.equals( name ) ) {
            _papMessageType = PapConstants.PAP_PUSH_RESPONSE;
            result = firstChild( papMessage, PapConstants.RESPONSE_RESULT_ELEMENT );
        }
        else if( PapConstants.NOTIFICATION_MESSAGE_ELEMENT.equals( name ) ) {
            _papMessageType = PapConstants.PAP_NOTIFICATION_MESSAGE;
        }
        else if( PapConstants.BADMESSAGE_RESPONSE_ELEMENT.equals( name ) ) {
            _papMessageType = PapConstants.PAP_BADMESSAGE_RESPONSE;
        }
        else if( PapConstants.PUSH_MESSAGE_ELEMENT.equals( name ) ) {
            _papMessageType = PapConstants.PAP_PUSH_MESSAGE;
            result = null;
        }
        else if( PapConstants.NOTIFICATION_RESPONSE_ELEMENT.equals( name ) ) {
            _papMessageType = PapConstants.PAP_NOTIFICATION_RESPONSE;
        }
        else {
            _papMessageType = PapConstants.PAP_INVALID_MESSAGE;
            result = null;
        }

        // A missing attribute gives null rather than the empty string getAttribute would return.
        _pushID = attribute( papMessage, PapConstants.PUSH_ID_ATTRIBUTE );
        Element address = firstChild( papMessage, PapConstants.ADDRESS_ELEMENT );
        // An address element without the address attribute yields an empty PIN, because
        // getAttribute returns "".
        _devicePIN = address == null ? null : toDevicePIN( address.getAttribute( PapConstants.ADDRESS_ATTRIBUTE ) );
        // A bad message response may lack a push ID, and only a result notification must have an
        // address.
        if( _validate && ( _pushID == null && _papMessageType != PapConstants.PAP_BADMESSAGE_RESPONSE
                           || address == null && _papMessageType == PapConstants.PAP_NOTIFICATION_MESSAGE ) ) {
            throw new PapMessageFormatException( "Required PAP attribute or element missing in " + name, fragment( message ) );
        }

        if( result != null ) {
            try {
                // Whitespace is trimmed, so code=" 1001 " reads as 1001. A missing attribute gives
                // "", which fails to parse and is reported as a format exception.
                _statusCode = Integer.parseInt( result.getAttribute( PapConstants.CODE_ATTRIBUTE ).trim() );
            }
            catch( NumberFormatException e ) {
                throw new PapMessageFormatException( "Missing or bad PAP status code in " + name, fragment( message ) );
            }
            _statusDescription = attribute( result, PapConstants.DESC_ATTRIBUTE );
        }
    }

    public int getPapMessageType()
    {
        return _papMessageType;
    }

    public String getPushID()
    {
        return _pushID;
    }

    public int getStatusCode()
    {
        return _statusCode;
    }

    public String getStatusDescription()
    {
        return _statusDescription;
    }

    public String getDevicePIN()
    {
        return _devicePIN;
    }

    /**
     * The device part of an address value such as WAPPUSH=2100000a%3A1942/TYPE=USER@host.
     */
    private static String toDevicePIN( String addressValue )
    {
        String pin = addressValue.startsWith( PapConstants.WAPPUSH_PREFIX ) ?
                         addressValue.substring( PapConstants.WAPPUSH_PREFIX.length() ) : addressValue;
        // Each marker cuts the value at its first occurrence, in this order, so whichever ends
        // earliest wins. A value with no marker comes back whole.
        for( String end: new String[] { PapConstants.WAPPUSH_SUFFIX, ":", "/" } ) {
            int index = pin.indexOf( end );
            if( index >= 0 ) {
                pin = pin.substring( 0, index );
            }
        }
        return pin;
    }

    /**
     * Looks only at direct children, skipping text and comments; a null name matches the first
     * element of any name.
     */
    private static Element firstChild( Element parent, String name )
    {
        NodeList children = parent.getChildNodes();
        for( int i = 0; i < children.getLength(); i++ ) {
            Node child = children.item( i );
            if( child.getNodeType() == Node.ELEMENT_NODE && ( name == null || name.equals( child.getNodeName() ) ) ) {
                return (Element) child;
            }
        }
        return null;
    }

    private static String attribute( Element element, String name )
    {
        return element.hasAttribute( name ) ? element.getAttribute( name ) : null;
    }

    /**
     * Cut to PapConstants.BAD_MESSAGE_FRAGMENT_LEN characters, the same limit PapSerializer
     * applies to bad message fragments.
     */
    private static String fragment( byte[] message )
    {
        String text;
        try {
            // UTF-8 is supported by every Java platform, so the fallback to the default charset is
            // taken only if that decode throws.
            text = new String( message, "UTF-8" );
        }
        catch( IOException e ) {
            text = new String( message );
        }
        return text.length() > PapConstants.BAD_MESSAGE_FRAGMENT_LEN ?
                   text.substring( 0, PapConstants.BAD_MESSAGE_FRAGMENT_LEN ) : text;
    }
}
