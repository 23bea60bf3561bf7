/*
 * Response message whose acknowledgement, time to live and expiry all delegate to the message it
 * answers, so acting on the response acts on that original message.
 */
package net.rim.wica.ag.services.connector;

import net.rim.wica.ag.services.message.InternalMessage;

/**
 * ConnectorMessage that receives a response. Simply forwards ack/nack to the
 * status listener.
 */
public class SimpleConnectorMessage extends ConnectorMessage {

    private ConnectorMessage _statusListener;

    public SimpleConnectorMessage(InternalMessage imResponse,
            ConnectorMessage statusListener) {
        super(imResponse);

        // Must not be null, because every method below dereferences it without a check.
        _statusListener = statusListener;
    }

    public void ack() {
        _statusListener.ack();
    }

    public void nack(Throwable t) {
        _statusListener.nack(t);
    }

    public int getTimeToLive() {
        return _statusListener.getTimeToLive();
    }

    public void expire() {
        _statusListener.expire();
    }

}
