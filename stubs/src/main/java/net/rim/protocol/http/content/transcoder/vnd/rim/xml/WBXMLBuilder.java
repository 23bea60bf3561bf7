/*
 * Stand-in for the outside XML transcoder's WBXMLBuilder
 * (net.rim.protocol.http.content.transcoder.vnd.rim.xml), which can't be had: encodes an XML
 * document as WBXML 1.3 (UTF-8) with a CodeBook's tokens. Tags and attributes missing from the
 * code book are written as LITERAL references into the string table; text and attribute values
 * as inline strings; text that is only white space is left out.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XML to WBXML encoder.
 */
public class WBXMLBuilder
{
    private static final int VERSION_1_3 = 0x03;
    private static final int CHARSET_UTF_8 = 106;
    private static final int END = 0x01;
    private static final int STR_I = 0x03;
    private static final int LITERAL = 0x04;
    private static final int HAS_CONTENT = 0x40;
    private static final int HAS_ATTRIBUTES = 0x80;

    private final ByteArrayOutputStream _body = new ByteArrayOutputStream();
    private final ByteArrayOutputStream _strings = new ByteArrayOutputStream();
    private final Map<String, Integer> _stringOffsets = new HashMap<String, Integer>();
    private CodeBook _codeBook;

    /**
     * @param xml the XML document
     * @param wbxml receives the WBXML document
     * @param validating whether the parser validates the document against its DTD
     * @param namespaceAware whether the parser is namespace aware
     * @param resolver resolves external entities; when null they resolve to nothing, so nothing
     *        is fetched
     * @param codeBook the tokens to use
     */
    public void parse( InputStream xml, OutputStream wbxml, boolean validating, boolean namespaceAware,
                       EntityResolver resolver, CodeBook codeBook )
        throws SAXException, IOException
    {
        DocumentBuilder builder;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating( validating );
            factory.setNamespaceAware( namespaceAware );
            builder = factory.newDocumentBuilder();
        }
        catch( ParserConfigurationException e ) {
            throw new SAXException( e );
        }
        builder.setEntityResolver( resolver != null ? resolver : new EntityResolver() {
            public InputSource resolveEntity( String publicId, String systemId )
            {
                return new InputSource( new StringReader( "" ) );
            }
        } );
        Element root = builder.parse( xml ).getDocumentElement();

        _codeBook = codeBook;
        _body.reset();
        _strings.reset();
        _stringOffsets.clear();
        encode( root );

        wbxml.write( VERSION_1_3 );
        writeInt( wbxml, codeBook.getPublicId() );
        writeInt( wbxml, CHARSET_UTF_8 );
        writeInt( wbxml, _strings.size() );
        _strings.writeTo( wbxml );
        _body.writeTo( wbxml );
        wbxml.flush();
    }

    private void encode( Element element )
        throws IOException
    {
        NamedNodeMap attributes = element.getAttributes();
        NodeList children = element.getChildNodes();
        boolean hasContent = false;
        for( int i = 0; i < children.getLength() && !hasContent; i++ ) {
            hasContent = isContent( children.item( i ) );
        }
        int flags = ( attributes.getLength() > 0 ? HAS_ATTRIBUTES : 0 ) | ( hasContent ? HAS_CONTENT : 0 );
        writeToken( _codeBook.getTagToken( element.getTagName() ), element.getTagName(), flags );

        if( attributes.getLength() > 0 ) {
            for( int i = 0; i < attributes.getLength(); i++ ) {
                Attr attribute = (Attr) attributes.item( i );
                writeToken( _codeBook.getAttributeToken( attribute.getName() ), attribute.getName(), 0 );
                writeInlineString( attribute.getValue() );
            }
            _body.write( END );
        }
        if( hasContent ) {
            for( int i = 0; i < children.getLength(); i++ ) {
                Node child = children.item( i );
                if( child.getNodeType() == Node.ELEMENT_NODE ) {
                    encode( (Element) child );
                }
                else if( isContent( child ) ) {
                    writeInlineString( child.getNodeValue() );
                }
            }
            _body.write( END );
        }
    }

    private static boolean isContent( Node node )
    {
        switch( node.getNodeType() ) {
            case Node.ELEMENT_NODE:
                return true;
            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE:
                return node.getNodeValue().trim().length() > 0;
            default:
                return false;
        }
    }

    private void writeToken( int token, String name, int flags )
        throws IOException
    {
        if( token >= 0 ) {
            _body.write( token | flags );
        }
        else {
            _body.write( LITERAL | flags );
            writeInt( _body, stringOffset( name ) );
        }
    }

    private int stringOffset( String s )
        throws IOException
    {
        Integer offset = _stringOffsets.get( s );
        if( offset == null ) {
            offset = _strings.size();
            _stringOffsets.put( s, offset );
            _strings.write( s.getBytes( StandardCharsets.UTF_8 ) );
            _strings.write( 0 );
        }
        return offset;
    }

    private void writeInlineString( String s )
        throws IOException
    {
        _body.write( STR_I );
        _body.write( s.getBytes( StandardCharsets.UTF_8 ) );
        _body.write( 0 );
    }

    /**
     * Writes a WBXML multi-byte unsigned integer: 7 bits a byte, most significant first, the high
     * bit set on all bytes but the last.
     */
    private static void writeInt( OutputStream out, int value )
        throws IOException
    {
        int shift = 28;
        while( shift > 0 && ( value >>> shift ) == 0 ) {
            shift -= 7;
        }
        for( ; shift > 0; shift -= 7 ) {
            out.write( 0x80 | ( ( value >>> shift ) & 0x7F ) );
        }
        out.write( value & 0x7F );
    }
}
