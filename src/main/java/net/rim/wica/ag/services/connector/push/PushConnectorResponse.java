/*
 * Carries an internal message as the reply that PushContext passes to the connector handler. ack,
 * nack and expire do nothing, and the time-to-live is always 0.
 */
package net.rim.wica.ag.services.connector.push;

import net.rim.wica.ag.services.connector.ConnectorMessage;
import net.rim.wica.ag.services.message.InternalMessage;

public class PushConnectorResponse extends ConnectorMessage {
    
    public PushConnectorResponse( InternalMessage im ) {
        super( im );
    }

    public void ack() {
        // Do nothing
    }

    public void nack( Throwable t ) {
        // Do nothing
    }

    public int getTimeToLive() {
        return 0;
    }

    public void expire() {
        // Do nothing
    }
}
