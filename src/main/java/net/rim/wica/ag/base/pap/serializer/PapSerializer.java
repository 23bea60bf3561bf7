/*
 * Writes PAP messages by filling the prebuilt template strings of serializer.format: each
 * TEMPLATE_PARAMETER in a template is replaced, in order, by the next value. Values that land in
 * XML attributes are escaped; the payload is written as raw bytes, the rest as UTF-8.
 */
package net.rim.wica.ag.base.pap.serializer;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import net.rim.wica.ag.base.pap.PapConstants;
import net.rim.wica.ag.base.pap.PapException;
import net.rim.wica.ag.base.pap.PapTransportInvocation;
import net.rim.wica.ag.base.pap.serializer.format.PapTemplateFormat;

/**
 * Serializes push messages, notify responses and bad message responses.
 */
public class PapSerializer
{
    private static final String CONTENT_TYPE_HEADER = "Content-Type";
    private static final String MULTIPART_CONTENT_TYPE = "multipart/related; type=\"" + PapConstants.PAP_CONTENT_TYPE
                                                         + "\"; boundary=" + PapTemplateFormat.DEFAULT_MULTIPART_BOUNDARY;
    private static final String UTF_8 = PapTemplateFormat.DEFAULT_CHARSET;

    private String _singlecastMessageTemplateFormat;
    private String _multicastMessageTemplateFormat;
    private String _badMessageTemplateFormat;
    private String _notifyRespTemplateFormat;
    private String _wapAddressTemplateFormat;

    public PapSerializer( String singlecastMessageTemplateFormat, String multicastMessageTemplateFormat,
                          String badMessageTemplateFormat, String notifyRespTemplateFormat,
                          String wapAddressTemplateFormat )
    {
        _singlecastMessageTemplateFormat = singlecastMessageTemplateFormat;
        _multicastMessageTemplateFormat  = multicastMessageTemplateFormat;
        _badMessageTemplateFormat        = badMessageTemplateFormat;
        _notifyRespTemplateFormat        = notifyRespTemplateFormat;
        _wapAddressTemplateFormat        = wapAddressTemplateFormat;
    }

    /**
     * Writes a push to one device as a multipart/related body: the PAP control document, then the
     * payload with its headers and content type.
     *
     * @param expiryTime the deliver-before time, in milliseconds since the epoch
     * @param deliveryMode PapTransportInvocation.TRANSPORT_ACK_METHOD asks for no application
     *        confirmation (unconfirmed); any other mode asks for it (confirmed)
     * @param headers extra payload headers, may be null
     */
    public void serializePushMsg( String destinationAddress, int devicePort, String payloadContentType,
                                  String pushId, int deliveryMode, long expiryTime, byte[] payload,
                                  Map<String, String> headers, ContentOutputStream cos )
        throws IOException
    {
        // The template carries the default device port; another port is put in its place.
        String format = _singlecastMessageTemplateFormat;
        if( devicePort != PapTemplateFormat.DEFAULT_DEVICE_PORT ) {
            format = format.replace( "%3A" + PapTemplateFormat.DEFAULT_DEVICE_PORT + "/", "%3A" + devicePort + "/" );
        }

        StringBuffer headerLines = new StringBuffer();
        if( headers != null ) {
            for( Map.Entry<String, String> header: headers.entrySet() ) {
                headerLines.append( header.getKey() ).append( ": " ).append( header.getValue() ).append( PapConstants.PAP_NEWLINE );
            }
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat( PapConstants.PAP_DATETIME_FORMAT );
        dateFormat.setTimeZone( TimeZone.getTimeZone( PapConstants.PAP_TIMEZONE ) );
        String deliveryMethod = deliveryMode == PapTransportInvocation.TRANSPORT_ACK_METHOD ?
                                    PapConstants.DELIVERY_METHOD_UNCONFIRMED :
                                    PapConstants.DELIVERY_METHOD_CONFIRMED;

        cos.setHeader( CONTENT_TYPE_HEADER, MULTIPART_CONTENT_TYPE );
        write( cos.getOutputStream(), format,
               escape( pushId ),
               dateFormat.format( new Date( expiryTime ) ),
               escape( destinationAddress ),
               deliveryMethod,
               headerLines.toString(),
               payloadContentType,
               payload );
    }

    /**
     * Writes the reply to a result notification: code 1000, for the given push and device.
     */
    public void serializeNotifyResponse( String devicePin, String pushId, ContentOutputStream cos )
        throws PapException
    {
        cos.setHeader( CONTENT_TYPE_HEADER, PapTemplateFormat.PAP_CONTENT_TYPE_AND_CHARSET );
        try {
            write( cos.getOutputStream(), _notifyRespTemplateFormat, escape( pushId ), escape( devicePin ) );
        }
        catch( IOException e ) {
            throw new PapException( e );
        }
    }

    /**
     * Writes a badmessage-response; the fragment is cut to PapConstants.BAD_MESSAGE_FRAGMENT_LEN
     * characters.
     */
    public void serializeBadMessageResponse( int code, String desc, String badFragment, ContentOutputStream cos )
        throws PapException
    {
        if( badFragment != null && badFragment.length() > PapConstants.BAD_MESSAGE_FRAGMENT_LEN ) {
            badFragment = badFragment.substring( 0, PapConstants.BAD_MESSAGE_FRAGMENT_LEN );
        }
        cos.setHeader( CONTENT_TYPE_HEADER, PapTemplateFormat.PAP_CONTENT_TYPE_AND_CHARSET );
        try {
            write( cos.getOutputStream(), _badMessageTemplateFormat, String.valueOf( code ), escape( desc ), escape( badFragment ) );
        }
        catch( IOException e ) {
            throw new PapException( e );
        }
    }

    /**
     * Writes the template with each placeholder replaced by the next value: a byte array as is,
     * anything else as UTF-8 text (null as nothing).
     */
    private static void write( OutputStream out, String format, Object... values )
        throws IOException
    {
        int start = 0;
        for( Object value: values ) {
            int end = format.indexOf( PapTemplateFormat.TEMPLATE_PARAMETER, start );
            out.write( format.substring( start, end ).getBytes( UTF_8 ) );
            if( value instanceof byte[] ) {
                out.write( (byte[]) value );
            }
            else if( value != null ) {
                out.write( value.toString().getBytes( UTF_8 ) );
            }
            start = end + PapTemplateFormat.TEMPLATE_PARAMETER.length();
        }
        out.write( format.substring( start ).getBytes( UTF_8 ) );
        out.flush();
    }

    private static String escape( String text )
    {
        if( text == null ) {
            return null;
        }
        return text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\"", "&quot;" );
    }
}
