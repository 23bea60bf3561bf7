/*
 * Carries one PAP push to a gateway as a single HTTP exchange. The HTTP client gets the POST from
 * getHttpRequest, with headers and body written by PapSerializer. It then passes the reply to
 * receiveHttpResponse, which needs a 2xx status and a parsed PAP response accepting the push;
 * every other outcome throws PapException. Success here only means the gateway accepted the push.
 * The message is acked or nacked later, when PapTransport's listener gets the delivery
 * notification; onError nacks it directly.
 */
package net.rim.wica.ag.base.pap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

import net.rim.firefly.http.HttpClientHandler;
import net.rim.firefly.http.HttpMethod;
import net.rim.firefly.http.HttpRequest;
import net.rim.firefly.http.HttpResponse;
import net.rim.wica.ag.base.pap.serializer.ContentOutputStream;
import net.rim.wica.ag.base.pap.serializer.PapDeserializer;
import net.rim.wica.ag.base.pap.serializer.PapSerializer;
import net.rim.wica.ag.base.util.MathUtil;

/**
 * Represents the connection to a PPG.
 */
public class PapTransportInvocation implements HttpClientHandler
{
    /**
     * Sent as the delivery mode of every push.
     */
    public static final byte   TRANSPORT_ACK_METHOD    = 0x00;
    private static final int   UNKNOWN_MAX_SIZE        = -1;
    private static final String MAX_MSG_SIZE_HEADER    = "X-RIM-Push-MaxSize";

    private PapSerializer   _papSerializer;
    private PapDeserializer _papDeserializer;
    
    private PapPushMessage  _msg;
    private PapMessageID    _msgid;
    
    public PapTransportInvocation( PapPushMessage ppm, PapMessageID msgid, PapSerializer papSerializer,
                                   PapDeserializer papDeserializer )
    {
        _papSerializer = papSerializer;
        _papDeserializer = papDeserializer;
        _msg = ppm;
        _msgid = msgid;
    }

    public void getHttpRequest(HttpRequest httpRequest) throws Exception
    {
        httpRequest.setMethod( HttpMethod.POST );

        serializePushMessage( httpRequest );
    }

    public void receiveHttpResponse(HttpResponse httpResponse) throws Exception
    {
        int httpStatus = httpResponse.getStatusCode();
        String httpStatusDescription = httpResponse.getStatusDescription();

        // Any 2xx status, such as 200 or 202, counts as success. A 503 and other non-2xx statuses
        // differ only in the exception text.
        if( httpStatus / 100 == 2 ) {   // Success
            deserializePushResponse( httpResponse.getBody() );
        }
        else {
            if( httpStatus == 503 ) {
                throw new PapException( "PAP peer (" + _msg.getDestinationAddress() + ") returned an invalid response: " +
                                        httpStatusDescription );
            }
            else if( httpStatus == 413 ) {
                int maxSize = UNKNOWN_MAX_SIZE;
                String maxSizeHeader = httpResponse.getHeader( MAX_MSG_SIZE_HEADER );
                if( maxSizeHeader != null ) {
                    try {
                        // The header value is read as kilobytes, so 64 becomes 65536 bytes. A
                        // missing or non-numeric header leaves -1 in the message.
                        maxSize = Integer.parseInt( maxSizeHeader ) * 1024;
                    }
                    catch( NumberFormatException nfe ) {    // Dont care
                    }
                }
                throw new PapException( "PAP peer (" + _msg.getDestinationAddress() +
                                        ") returned an invalid max message size: " +
                                        maxSize );
            }
            else {
                throw new PapException( "PAP peer (" + _msg.getDestinationAddress() + ") returned an invalid response: " +
                                        httpStatusDescription );
            }
        }
    }

    public void onError( Throwable t )
    {
        // An I/O failure means the gateway could not be reached; the PAP failures thrown by
        // receiveHttpResponse are handed on as they are.
        _msg.nack( t instanceof IOException ? new NetworkingException( t ) : t );
    }

    // //////////////////////////////////////////////////////////////////////////
    //
    // PRIVATE METHODS
    //
    // //////////////////////////////////////////////////////////////////////////

    private void serializePushMessage( HttpRequest msg )
    throws PapException
    {
        // The push expires 30 seconds from now, inside the transport's wait for a notification
        // (the message's time to live, five minutes by default).
        long expiryTime      = MathUtil.overflowSafeAdd( getCurrentTime(), 30000L );
        int deliveryMode     = TRANSPORT_ACK_METHOD;

        try {
            HttpContentOutputStream cos = new HttpContentOutputStream( msg );
            _papSerializer.serializePushMsg( _msg.getDestinationAddress(),
                                             _msg.getDevicePort(),
                                             _msg.getPayloadContentType(),
                                             _msgid.getID(),
                                             deliveryMode,
                                             expiryTime,
                                             _msg.getPayload(),
                                             _msg.getHeaders(),
                                             cos );
	        // flush copies the buffered bytes into the request body. Without it, the serialized
	        // message never reaches the POST.
	        cos.flush();
        }
        catch( IOException e ) {
            throw new PapException( e );
        }
    }

    private void deserializePushResponse( byte[] httpBody )
    throws PapException
    {
        InputStream is = new ByteArrayInputStream( httpBody );
        _papDeserializer.deserialize( is );

        int papMsgType = _papDeserializer.getPapMessageType();
        // Only PAP message type 2 is accepted as the reply to a push.
        if( papMsgType != PapConstants.PAP_PUSH_RESPONSE ) {
            throw new PapMessageFormatException( "Unexpected PAP push response type: " + papMsgType, String.valueOf( papMsgType ) );
        }

        int papStatus = _papDeserializer.getStatusCode();

        switch( papStatus ) {
            // 1001 is the only status that lets the push stand. 2002 and 2007 get specific
            // messages naming the device PIN or the push ID, and any other code reports the
            // gateway's description.
            case PapConstants.SC_ACCEPTED_FOR_PROCESSING:
                break;
            case PapConstants.SC_ADDRESS_ERROR:
                throw new DestinationException( "PAP destination not found: " + _papDeserializer.getDevicePIN() );
            case PapConstants.SC_DUPLICATE_PUSH_ID:
                throw new DuplicateIdException( "PAP peer rejected request due to duplicate request ID: " + _papDeserializer.getPushID() );
            default:
                throw new PapException( "PAP peer rejected request: " + _papDeserializer.getStatusDescription() );
        }
    }
    
    /**
     * This long value represents the "current time".
     * @return the current time in milliseconds
     */
    private long getCurrentTime()
    {
        // Gives the same instant as System.currentTimeMillis, read through a default Calendar.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime( new Date() );
        
        return calendar.getTimeInMillis();
    }  
    
    /**
     * Headers go straight onto the request, while the body collects in a buffer that starts at 128
     * bytes and grows until flush.
     */
    private static class HttpContentOutputStream implements ContentOutputStream
    {
        private final static int INITIAL_MSG_BUFF_SIZE = 128;

        private HttpRequest _httpRequest;
        private ByteArrayOutputStream _bodyBuffer;

        public HttpContentOutputStream( HttpRequest httpRequest )
        {
            _httpRequest = httpRequest;
            _bodyBuffer  = new ByteArrayOutputStream( INITIAL_MSG_BUFF_SIZE );
        }

        // ContentOutputStream methods

        public void setHeader( String name, String value )
        {
            _httpRequest.setHeader( name, value );
        }

        public void flush()
        {
            _httpRequest.setBody( _bodyBuffer.toByteArray() );
        }

        public OutputStream getOutputStream()
        {
            return _bodyBuffer;
        }
    }
}
