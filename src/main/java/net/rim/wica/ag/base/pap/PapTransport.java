/*
 * Sends PAP push messages to push proxy gateways over HTTP and matches the gateways' later
 * delivery notifications back to those messages. pushMessage takes a fresh ID, records the message
 * in an insertion-ordered expiry map, and hands a PapTransportInvocation to the HTTP client. The
 * PAPListener servlet later removes the entry by push ID and acks or nacks the message. A timer
 * task nacks entries still waiting after their time to live. The map is the state shared by the
 * sending thread, the listener and the timer thread. start must run before pushMessage, because
 * start creates the HTTP client.
 */
package net.rim.wica.ag.base.pap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.rim.firefly.http.HttpCall;
import net.rim.firefly.http.HttpClient;
import net.rim.firefly.http.HttpClientConfiguration;
import net.rim.firefly.http.HttpRequest;
import net.rim.firefly.http.HttpResponse;
import net.rim.firefly.http.HttpServlet;
import net.rim.firefly.http.authentication.HttpCredentialsProvider;
import net.rim.firefly.http.authentication.SimpleHttpCredentialsProvider;
import net.rim.wica.ag.base.pap.serializer.ContentOutputStream;
import net.rim.wica.ag.base.pap.serializer.PapDeserializer;
import net.rim.wica.ag.base.pap.serializer.PapSerializer;
import net.rim.wica.ag.base.pap.serializer.format.BadMsgTemplateFormat;
import net.rim.wica.ag.base.pap.serializer.format.MulticastPushMsgTemplateFormat;
import net.rim.wica.ag.base.pap.serializer.format.NotifyRespTemplateFormat;
import net.rim.wica.ag.base.pap.serializer.format.SinglecastPushMsgTemplateFormat;
import net.rim.wica.ag.base.pap.serializer.format.WAPAddressTemplateFormat;

/**
 *  Manages the overall PAP transport.  We will have one instance of PapTransport class,
 *  where the PapTransport instance will be responsible for delivering all PAP messages to 
 *  Push Proxy Gateways (PPGs).  The PapTransport class contains the PAP listener object. 
 */
public class PapTransport
{
    private static final String HTTP                  = "http";
    private static final String URL_PATH_SEPARATOR    = "/";
    private static final String PAP_URI               = "pap";

    /**
     * The lifetime of a pending push whose message gives none. Each caller gives all its pushes
     * the same lifetime (a class-wide setting), so entries expire in the order they were added,
     * which removeAllExpired relies on.
     */
    public static final int DEFAULT_TIME_TO_LIVE      = 300000;      // 5 * 60 * 1000, 5 min.

    /**
     * How a push is delivered. RELIABLE: the push is kept until the gateway's delivery
     * notification acks or nacks it, or until its time to live has passed.
     */
    public enum Mode
    {
        RELIABLE
    }

    // Every ten seconds.
    private static final int EXPIRE_POLL_INTERVAL     = 10000;

    /**
     * These template strings are built once in the constructor and shared by every serializer
     * created in pushMessage and in the listener.
     */
    private String _singlecastMessageTemplateFormat;
    private String _multicastMessageTemplateFormat;
    private String _notifyRespTemplateFormat;
    private String _badMessageTemplateFormat;
    private String _wapAddressTemplateFormat;

    /**
     * Keyed by the PAP message ID string. LinkedHashMap keeps insertion order, and the
     * synchronized wrapper lets pushMessage, the listener and the timer thread all change it.
     */
    private final Map<String, ExpirablePapPush> _expiryMap = Collections.synchronizedMap( new LinkedHashMap<String, ExpirablePapPush>() );

    private Timer _expiryTimer;
    private HttpClient _httpClient;

    private PapIdProvider _idProvider;
    private PapTransportConfiguration _configuration;
    private PAPListener _papListener = new PAPListener();

    public PapTransport( PapIdProvider idProvider )
    {
        this( idProvider, new PapTransportConfiguration() );
    }

    public PapTransport( PapIdProvider idProvider, PapTransportConfiguration configuration )
    {
        _idProvider      = idProvider;
        _configuration   = configuration;

        // The listener URL is read only here, so changing it in the configuration after
        // construction does not change the push templates.
        _singlecastMessageTemplateFormat  = new SinglecastPushMsgTemplateFormat( _configuration.getPapListenerURL() ).getFormatString();
        _multicastMessageTemplateFormat   = new MulticastPushMsgTemplateFormat( _configuration.getPapListenerURL() ).getFormatString();
        _notifyRespTemplateFormat         = new NotifyRespTemplateFormat().getFormatString();
        _badMessageTemplateFormat         = new BadMsgTemplateFormat().getFormatString();
        _wapAddressTemplateFormat         = new WAPAddressTemplateFormat().getFormatString();
    }

    public void start()
    throws PapException
    {
        // The first run comes one poll interval after start, and later runs follow every ten
        // seconds on this named timer thread.
        _expiryTimer = new Timer( "Expirable PAP Message Timer" );
        _expiryTimer.schedule( new ExpiryTask(), EXPIRE_POLL_INTERVAL, EXPIRE_POLL_INTERVAL );

        HttpClientConfiguration hcc = new HttpClientConfiguration( _configuration );
        _httpClient = new HttpClient( hcc );
        // An I/O failure while starting the client is rethrown as PapException, so callers only
        // need to handle one exception type.
        try {
            _httpClient.start();
        }
        catch( IOException e ) {
            throw new PapException( e );
        }
    }

    /**
     * The null checks let stop be called before start without error.
     */
    public void stop()
    throws PapException
    {
        if( _expiryTimer != null ) {
            // Cancelling the timer stops expiry polling; entries still in the map are not nacked
            // here.
            _expiryTimer.cancel();
        }
        if( _httpClient != null ) {
            // Waits up to the configured shutdown timeout, which defaults to 40 seconds.
            _httpClient.stop( _configuration.getTransportShutdownTimeout() );
        }
    }

    /**
     * This servlet has to receive the gateways' delivery notifications. Without it, entries leave
     * the map only through expiry or a failed send.
     */
    public HttpServlet getListener()
    {
        return _papListener;
    }

    public void pushMessage( PapPushMessage msg )
    throws PapException
    {
        pushMessage( msg, null, Mode.RELIABLE );
    }

    /**
     * Pushes the message to the first of the given push proxy gateway URLs, which is used as it
     * is; without one, to the message's push proxy address.
     */
    public void pushMessage( PapPushMessage msg, List<URL> pushProxyUrls, Mode mode )
    throws PapException
    {
        final PapMessageID msgId = _idProvider.next();

        // The entry is stored before sending so that a notification arriving quickly still finds
        // it. The expiry clock (the message's time to live) starts here.
        _expiryMap.put( msgId.getID(), new ExpirablePapPush( msg ) );
        try {
            HttpCredentialsProvider cp = new SimpleHttpCredentialsProvider( msg.getPushInitiatorUsername(), 
                                                                            msg.getPushInitiatorPassword() );
            PapSerializer serializer   = new PapSerializer( _singlecastMessageTemplateFormat,
                                                            _multicastMessageTemplateFormat,
                                                            _badMessageTemplateFormat,
                                                            _notifyRespTemplateFormat,
                                                            _wapAddressTemplateFormat );

            PapDeserializer deserializer   = new PapDeserializer( _configuration.isPapValidation() );
            PapTransportInvocation papInvocation = new PapTransportInvocation( msg, msgId, serializer, deserializer ) {
                public void onError( Throwable t )
                {
                    // A failed send leaves the map, so that the expiry task does not nack the
                    // message a second time; a message already acked, nacked or expired is
                    // not nacked again.
                    if( _expiryMap.remove( msgId.getID() ) != null ) {
                        super.onError( t );
                    }
                }
            };

            // The push proxy address becomes an http URL ending in /pap. A bad address throws
            // PapException here, before anything is sent.
            URL url = ( pushProxyUrls == null || pushProxyUrls.isEmpty() ) ?
                          getPapConnectionURL( msg.getPushProxyAddress() ) : pushProxyUrls.get( 0 );
            HttpCall call = _httpClient.createHttpCall( url, papInvocation );

            call.setCredentialsProvider( cp );
            // The push result is not returned here; it comes back through the
            // PapTransportInvocation callbacks and later through the listener.
            call.send();
        }
        catch( PapException e ) {
            // Only a PapException removes the entry again, so the expiry task does not also nack a
            // push that failed before sending.
            _expiryMap.remove( msgId.getID() );
            throw e;
        }
    }

    private URL getPapConnectionURL( String papConnectionUrl )
    throws PapException
    {
        // A null address is rejected at once, and the message text then ends in null.
        if( papConnectionUrl == null )
            throw new PapException( "Malformed PAP connection URL specified: " + papConnectionUrl );

        String host = null;
        int port = -1;
        String path = null;
        try {
            // A full URL keeps its host, port and path. A URL without an explicit port gets -1
            // from getPort and is rejected below.
            URL url = new URL( papConnectionUrl );
            host = url.getHost();
            port = url.getPort();
            path = url.getPath();
        }
        catch( MalformedURLException mue ) {
            // base PAP listener URL is not in URL format. So, extract host and port first.

            String[] parts = papConnectionUrl.split(":");
            // This is the fallback for the host:port form, and it needs exactly one colon. A host
            // name, a colon and 7777 give that host and port 7777. A non-numeric port leaves -1,
            // and more or fewer colons leave host null; either way the address is rejected below.
            if( parts != null && parts.length == 2 ) {
                host = parts[0];
                try {
                    port = Integer.parseInt( parts[1] );
                }
                catch( NumberFormatException nfe ) {}
            }
        }
        
        // A missing host or a port of zero or less is reported with both values in the message.
        if( host == null || host.length() == 0 || port <= 0 ) {
            throw new PapException( "Malformed PAP connection URL specified: Host = " + host + " port = " + port );
        }
        else {
            path = (path == null)? "": path;
            // A path of /push or /push/ becomes /push/pap, and an empty or missing path becomes
            // /pap. The scheme is always http, whatever scheme the input had.
            String targetPath = path.endsWith( URL_PATH_SEPARATOR ) ? 
                                  path + PAP_URI: 
                                  path + URL_PATH_SEPARATOR + PAP_URI;
            try {
                return new URL( HTTP, host, port, targetPath );
            }
            catch( MalformedURLException e ) {
                throw new PapException( e );
            }
        }
    }

    /**
     * Servlet side of the transport. Each incoming request is a delivery notification, and the
     * reply is either a notify response or a bad message response.
     */
    private class PAPListener implements HttpServlet
    {
        /**
         * This method is called when a push message has already been sent
         * to the PPG, and the PAP delivery feedback (Bad Message or Notify Response) is received
         * from the PPG.
         */
        public void receive( HttpRequest httpRequest, HttpResponse httpResponse )
        {
            // Created before the try so that the bad message branch can use the same serializer.
            PapSerializer serializer = new PapSerializer( _singlecastMessageTemplateFormat,
                                                          _multicastMessageTemplateFormat,
                                                          _badMessageTemplateFormat,
                                                          _notifyRespTemplateFormat,
                                                          _wapAddressTemplateFormat );

            // Check if the PAP Response, process DeliveryStatus in the response.
            try {
                PapDeserializer deserializer = new PapDeserializer( _configuration.isPapValidation() );

                // Parsing and the type check come before processDeliveryStatus, so a malformed or
                // wrong-type body never acks or nacks any message.
                readRequest( httpRequest.getBody(), deserializer );
                processDeliveryStatus( deserializer );

                // The reply repeats the push ID and device PIN read from the notification.
                String pushID = deserializer.getPushID();
                String devicePin = deserializer.getDevicePIN();
                HttpServletContentOutputStream cos = new HttpServletContentOutputStream( httpResponse );
                serializer.serializeNotifyResponse( devicePin, pushID, cos );
                // close sets status 200, copies the buffered body and completes the response.
                // Without it, the reply is never completed.
                cos.close();
            }
            catch( PapMessageFormatException e ) {  // badmessage
                // Code 2000 is sent back in the bad message response, together with the parser's
                // message and the offending fragment.
                int code = PapConstants.SC_BAD_REQUEST;
                String desc = e.getMessage();
                String badFragment = e.getBadFragment();
                HttpServletContentOutputStream cos = new HttpServletContentOutputStream( httpResponse );
                try {
                    serializer.serializeBadMessageResponse( code, desc, badFragment, cos );
                    cos.close();
                }
                catch( PapException papEx ) {
                    // If even the bad message response cannot be written, the reply becomes a 500
                    // carrying the original format error text.
                    httpResponse.setStatusCode( 500 );
                    httpResponse.setStatusDescription( "Internal Server Error" );
                    httpResponse.setBody( e.getMessage().getBytes() );
                    httpResponse.complete();
                }
            }
            catch( Throwable t ) {
                // Any other failure gets a bare 500. This includes a failure writing the notify
                // response after the message was already acked or nacked. String.valueOf turns a
                // null message into the text null.
                httpResponse.setStatusCode( 500 );
                httpResponse.setStatusDescription( "Internal Server Error" );
                httpResponse.setBody( String.valueOf( t.getMessage() ).getBytes() );
                httpResponse.complete();
            }
        }

        public void onError(Throwable t)
        {
            // Nothing to do
        }

        /**
         * Processes the delivery status contained in the Notify/Bad Message response from PPG.
         * If the delivery status is failure, it will correspond to a NACK on the PAP push.
         */
        private void processDeliveryStatus( PapDeserializer deserializer )
        {
            // The entry is removed rather than read, so a repeated notification, or one for a push
            // that already expired, finds nothing and changes no message.
            ExpirablePapPush expirablePapPush = _expiryMap.remove( deserializer.getPushID() );
            if( expirablePapPush != null ) {

                // Only status 1000 acks the message. Status 4000, 4001 and any other code nack it
                // with the gateway's status description.
                switch( deserializer.getStatusCode() ) {
                    case PapConstants.SC_OK:  // ACK
                        expirablePapPush._papPushMessage.ack();
                        break;
                    case PapConstants.SC_SERVICE_FAILURE:
                    case PapConstants.SC_SERVICE_UNAVAILABLE:
                    default:
                        expirablePapPush._papPushMessage.nack( new PapException( deserializer.getStatusDescription() ) );
                        break;
                }
            }
        }

        private void readRequest( byte[] requestBody, PapDeserializer deserializer )
        throws PapException
        {
            InputStream is = new ByteArrayInputStream( requestBody );
            deserializer.deserialize( is );

            int papMsgType = deserializer.getPapMessageType();
            // Only PAP message type 3 is accepted here. Any other type becomes a format error, and
            // so the gateway gets a bad message response.
            if( papMsgType != PapConstants.PAP_NOTIFICATION_MESSAGE ) {
                throw new PapMessageFormatException( "Unexpected PAP push response type: " + papMsgType,
                                                     String.valueOf( papMsgType ) );
            }
        }

        /**
         * Buffers the serializer's output in memory and writes it to the HTTP response in one step
         * on close. Headers go straight onto the response.
         */
        private class HttpServletContentOutputStream implements ContentOutputStream
        {
            private HttpResponse _response;
            private ByteArrayOutputStream _contentBuff;

            public HttpServletContentOutputStream( HttpResponse response )
            {
                _response = response;
                _contentBuff = new ByteArrayOutputStream();
            }

            public void setHeader( String name, String value )
            {
                _response.setHeader( name, value );
            }

            public OutputStream getOutputStream()
            {
                return _contentBuff;
            }

            public void close()
            {
                _response.setStatusCode( 200 );
                _response.setStatusDescription( "Ok" );
                _response.setBody( _contentBuff.toByteArray() );
                _response.complete();
            }
        }
    }

    private List<PapPushMessage> removeAllExpired()
    {
        List<PapPushMessage> expiredList = new ArrayList<PapPushMessage>();

        // Since the order of elements in the _expiryMap is the order of when elements are put in it,
        // which is indeed the expiry order, it's ok to just iterate from the first on.

        synchronized( _expiryMap ) {
            Iterator<Map.Entry<String,ExpirablePapPush>> eIter = _expiryMap.entrySet().iterator();
            while( eIter.hasNext() ) {
                // The first entry that has not expired ends the scan, because every later entry
                // was added after it with the same lifetime.
                ExpirablePapPush next = eIter.next().getValue();
                if( next.isExpired() ) {
                    eIter.remove();
                    expiredList.add( next._papPushMessage );
                }
                else {  // No need to iterate further.
                       break;
                }
            }
        }

        return expiredList;
    }

    private static class ExpirablePapPush
    {
        private long _expireTime;
        private PapPushMessage _papPushMessage;

        ExpirablePapPush( PapPushMessage msg )
        {
            _papPushMessage = msg;
            // For example, an entry created at time T with a time to live of 300000 ms expires
            // once the clock passes T + 300000 ms.
            long timeToLive = msg.getPapTimeToLive() > 0 ? msg.getPapTimeToLive() : DEFAULT_TIME_TO_LIVE;
            _expireTime = System.currentTimeMillis() + timeToLive;
        }

        boolean isExpired()
        {
            // The comparison is strict, so an entry at exactly its expiry time still counts as
            // pending.
            return System.currentTimeMillis() > _expireTime;
        }

        PapPushMessage getPapPushMessage()
        {
            return _papPushMessage;
        }
    }

    private class ExpiryTask extends TimerTask
    {
        public void run()
        {
            // Expired messages are collected under the map lock but nacked after the lock is
            // released, so the nack callbacks never hold up pushMessage or the listener.
            List<PapPushMessage> list = removeAllExpired();

            for( PapPushMessage msg: list ) {
                msg.nack( new ExpiredPushException( "Pap Push expired." ) );
            }
        }
    }
}
