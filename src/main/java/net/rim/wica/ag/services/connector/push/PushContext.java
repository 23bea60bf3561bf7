/*
 * Turns one pushed payload into internal messages and delivers a per-device copy to each
 * destination. The constructor keeps the raw bytes, content type and ConnectorHandler. Each
 * addDestination records a device-to-wiclet pair and deserializes the payload once per distinct
 * wiclet, caching the result. push walks the device map, copies the cached message for that
 * device's wiclet, addresses the copy, and hands it to the handler as a PushConnectorResponse.
 * isContentSecure inspects the cached messages, so destinations must be added before it or push is
 * called.
 */
package net.rim.wica.ag.services.connector.push;

import java.util.HashMap;
import java.util.Map;

import net.rim.wica.ag.services.connector.ConnectorHandler;
import net.rim.wica.ag.services.connector.ServerPrincipal;
import net.rim.wica.ag.services.message.DeviceAddress;
import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.ag.services.message.MessageFactory;
import net.rim.wica.ag.services.transformer.serializer.DeserializationException;
import net.rim.wica.ag.services.transformer.serializer.Deserializer;
import net.rim.wica.ag.services.transformer.serializer.html.HtmlDeserializer;
import net.rim.wica.ag.services.transformer.serializer.soap.SoapDeserializer;
import net.rim.wica.ag.services.transformer.serializer.xml.XMLDeserializer;

/*
 * This class represents a push context. A push context
 * has three elements: a piece of data, a content type, 
 * and a collection of push destinations. The push 
 * destinations, device id and wiclet id, represent
 * where this data should go (in MDS terms, this pair
 * is equivalent to an address).   The push context
 * converts the data into a valid internal message
 * format. Once the push context has been populated with the 
 * push destinations, the push context can be pushed
 * to its destinations using the push method.
 */
public class PushContext {

    // Content type of HTML form posts
    private static final String HTML_POST_CONTENT_TYPE = "application/x-www-form-urlencoded";
    /**
     * SOAP envelope namespace URI. A payload that contains it as text is routed to the SOAP
     * deserializer.
     */
    private static final String SOAP_ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";
    
    // Data members
    private Map<Long,Long> _deviceToWicletMap = new HashMap<Long,Long>();
    /**
     * Holds one deserialized message per distinct wiclet, so ten devices sharing one wiclet cost a
     * single deserialization.
     */
    private Map<Long,InternalMessage> _wicletToInternalMessageMap = new HashMap<Long,InternalMessage>();
    private byte[] _data;
    private String _contentType;
    private ConnectorHandler _ch;

    /**
     * Constructor
     * 
     * @param   data - the binary representation of the data to be pushed
     * @param   contentType - the type of data
     * @param   ch - the connector handler that will be used to emit internal messages
     */
    public PushContext( byte[] data, String contentType, ConnectorHandler ch ) {
        _data = data;
        _contentType = contentType;
        // Cache the connector handler
        _ch = ch;
    }

    /**
     * Adds a destination to this push context
     * 
     * @param   deviceId - a push destination device id
     * @param   wicletId - a push destination wiclet id
     * @throws  DeserializationException if there is problem
     * converting the byte data into an internal message.
     */
    public void addDestination( long deviceId, long wicletId ) throws DeserializationException {
        // Save the destination
        _deviceToWicletMap.put( deviceId, wicletId );
        // Ensure that a corresponding wiclet is saved
        addWiclet( wicletId );
    }

    /**
     * Ensures that the data has been converted to an internal form
     * that is suitable for sending to the wiclet specified by the
     * wiclet id. If this is the first attempt to process data to
     * the specified wiclet then an internal message is created.
     * 
     * @param   wicletId - the id to associate with a created
     * internal message.
     * @throws  DeserializationException if there is problem
     * converting the byte data into an internal message.
     */
    private void addWiclet( long wicletId ) throws DeserializationException {
        // See if already exists
        InternalMessage im = _wicletToInternalMessageMap.get( wicletId );
        // Only the first destination naming a given wiclet deserializes; later ones for that
        // wiclet reuse the cached message. Adding the same device again replaces its wiclet in the
        // device map, so only the last wiclet added for a device receives the push.
        if ( im == null ) {
            // Create internal message
            im = getInternalMessage( wicletId, _data, _contentType );
            // Save the wiclet
            _wicletToInternalMessageMap.put( wicletId, im );
        }
    }
    
    /**
     * Converts the byte data into an internal message
     * 
     * @param   wicletId - the id to associate with a created
     * internal message.
     * @param data - a byte array of data to be deserialized
     * to an internal message
     * @param contentType - a String that indicates the
     * type of data being deserialized.
     * @throws  DeserializationException if there is problem
     * converting the byte data into an internal message.
     */
    private InternalMessage getInternalMessage( 
            long wicletId, byte data[], String contentType ) throws DeserializationException {

        // Create the deserializer
        Deserializer deserializer;

        // Either use a deserializer that corresponds to the passed in content type
        // or choose one from the data itself
        if ( HTML_POST_CONTENT_TYPE.equals(contentType) ) {
            // Constant-first equals lets a null content type fall through to the data checks
            // instead of throwing. The content type wins over the data, so a form-encoded post is
            // parsed as HTML even if it contains the SOAP namespace. Otherwise the bytes are
            // decoded with the platform default charset and searched for that namespace. Null data
            // goes straight to XML.
            deserializer = new HtmlDeserializer();
        }
        else if ( data != null && new String(data).indexOf(SOAP_ENVELOPE) != -1 ) {
            // Use the soap deserializer which expects SOAP envelopes
            deserializer = new SoapDeserializer();
        } 
        else {
            // Use the default xml deserializer
            deserializer = new XMLDeserializer();
        }
        // Deserialize the data into an internal message
        // A DeserializationException from the chosen deserializer propagates through addWiclet and
        // addDestination to the caller.
        return deserializer.deserialize( data, wicletId );
    }

    /**
     * Sends the push context to all its registered
     * destinations.
     */
    public void push() {
        // Iterate over all configured destinations
        for ( long deviceId : _deviceToWicletMap.keySet() ) {
            // Get the destination wiclet id
            long wicletId = _deviceToWicletMap.get( deviceId );
            // Do the push
            InternalMessage im = _wicletToInternalMessageMap.get( wicletId );
            // Messages are looked up per iteration, so every device mapped to the same wiclet
            // starts from the same cached message.
            push( deviceId, wicletId, im );
        }
    }

    /**
     * Does the work of sending an internal message to
     * the specified destination
     * 
     * @param   deviceId - push destination device id
     * @param   wicletId - push destination wiclet id
     * @param   im - the internal message to send to the specified destination
     */
    private void push( long deviceId, long wicletId, InternalMessage im ) {
        // Principal and address are both built from the same device and wiclet pair, which ties
        // the response to that destination.
        ServerPrincipal principal = new ServerPrincipal( deviceId, wicletId );
        DeviceAddress deviceAddress = new DeviceAddress( deviceId, wicletId );
        // Concatenates the ids as decimal text; for example, device 12 and wiclet 34 give "1234".
        String keepLastCriteria = 
            String.valueOf(deviceId) + String.valueOf(wicletId); 
        // Make a copy of the passed internal message
        InternalMessage imInstance = MessageFactory.createInternalMessage( im );
        imInstance.setDeviceAddress( deviceAddress );
        imInstance.setKeepLastCriteria( keepLastCriteria );
        PushConnectorResponse response = new PushConnectorResponse( imInstance );
        // Each device gets its own response, so the handler is called once per entry in the device
        // map.
        _ch.response( principal, response );
    }

    /**
     * Returns true if the content is secure, false otherwise
     * 
     * @return true if the content is secure, false otherwise
     */
    public boolean isContentSecure() {
        // True as soon as any cached message reports secure content. With no destinations added
        // the map is empty and the result is false.
        boolean contentSecure = false;
        // Examine all different push context internal messages
        for ( InternalMessage im : _wicletToInternalMessageMap.values() ) {
            // Determine if content is secure
            if ( im.isContentSecure() ) {
                contentSecure = true;
                break;
            }
        }
        return contentSecure;
    }
}
