/*
 * Stand-in for the outside XML transcoder's CodebookBuilder
 * (net.rim.protocol.http.content.transcoder.vnd.rim.xml), which can't be had: fills a CodeBook
 * from a code book file, an XML document of this form:
 *   <codebook publicid="1">
 *     <tag name="form" token="0x05"/>
 *     <attribute name="id" token="0x05"/>
 *   </codebook>
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A CodeBook read from a code book file.
 */
public class CodebookBuilder extends CodeBook
{
    /**
     * @param uri where the code book comes from, the system id of the document
     * @param is the code book file
     * @throws IOException the file can't be read or is not a valid code book
     */
    public void buildFromCodebook( String uri, InputStream is )
        throws IOException
    {
        try {
            InputSource source = new InputSource( is );
            source.setSystemId( uri );
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( source ).getDocumentElement();
            if( !"codebook".equals( root.getTagName() ) ) {
                throw new IOException( uri + ": not a code book" );
            }
            if( root.hasAttribute( "publicid" ) ) {
                _publicId = decode( root.getAttribute( "publicid" ), 1, Integer.MAX_VALUE );
            }
            read( root.getElementsByTagName( "tag" ), _tagTokens, 0x3F );
            read( root.getElementsByTagName( "attribute" ), _attributeTokens, 0x7F );
        }
        catch( SAXException e ) {
            throw new IOException( uri + ": " + e.getMessage(), e );
        }
        catch( ParserConfigurationException e ) {
            throw new IOException( e );
        }
    }

    private static void read( NodeList entries, Map<String, Integer> tokens, int maxToken )
        throws IOException
    {
        for( int i = 0; i < entries.getLength(); i++ ) {
            Element entry = (Element) entries.item( i );
            tokens.put( entry.getAttribute( "name" ), decode( entry.getAttribute( "token" ), 0x05, maxToken ) );
        }
    }

    private static int decode( String value, int min, int max )
        throws IOException
    {
        try {
            int token = Integer.decode( value.trim() );
            if( token >= min && token <= max ) {
                return token;
            }
        }
        catch( NumberFormatException e ) {
            // reported below
        }
        throw new IOException( "Token out of range " + min + ".." + max + ": " + value );
    }
}
