/*
 * Connector message that carries a wiclet request and, optionally, an Acknowledgable WSE request
 * to which only failures are passed on. Acknowledgement and expiry do nothing, and the time to
 * live it reports means the message has no Time To Live value.
 */
package net.rim.wica.ag.services.connector.wse;

import net.rim.wica.ag.services.connector.Acknowledgable;
import net.rim.wica.ag.services.connector.ConnectorMessage;
import net.rim.wica.ag.services.message.InternalMessage;

/**
 * WSE event source connector request object.
 */
public class HttpConnectorRequest extends ConnectorMessage {
    /**
     * Null when the one-argument constructor is used, in which case nack() does nothing.
     */
    private Acknowledgable  _wseRequest;

    /**
     * Constructor.
     *
     * @param wicletRequest
     */
    public HttpConnectorRequest(InternalMessage wicletRequest) {
        super(wicletRequest);
    }

    /**
     * Constructor.
     *
     * @param wicletRequest
     * @param wseRequest
     */
    public HttpConnectorRequest(InternalMessage wicletRequest, Acknowledgable wseRequest) {
        super(wicletRequest);
        _wseRequest = wseRequest;
    }

    /**
     * Acknowledgement is not sent for this request.
     */
    public void ack() {
    }

    /**
     * nack() is called when an exception occurs while processing
     * the message. Forwards the NACK to the WSE request, if any.
     *
     * @param t
     */
    public void nack(Throwable t) {
        if (_wseRequest != null)
            _wseRequest.nack(t);
    }

    /**
     * Get command message Time to Live.
     * <p>
     * A negative or zero value indicates that the message does not have a Time To Live value.
     *
     * @return
     *      Time interval in seconds until message expiration.
     */
    public int getTimeToLive() {
        // Always zero, which by the contract above means the message has no Time To Live.
        return 0;
    }

    /**
     * Expiration is not handled for this request.
     */
    public void expire() {
    }

} // End of HttpConnectorRequest

// End of file.
