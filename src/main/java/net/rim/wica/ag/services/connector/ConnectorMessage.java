/*
 * Base for messages passed to connectors: it wraps an InternalMessage and leaves acknowledgement,
 * time to live and expiry to subclasses.
 */
package net.rim.wica.ag.services.connector;

import net.rim.wica.ag.base.util.Expirable;
import net.rim.wica.ag.services.message.InternalMessage;

/**
 * An AG message used to interface with connectors.
 */

public abstract class ConnectorMessage implements Acknowledgable,
        Expirable {

    private InternalMessage _im;

    public ConnectorMessage(InternalMessage im) {
        _im = im;
    }

    public InternalMessage getMessage() {
        return _im;
    }    
    
}
