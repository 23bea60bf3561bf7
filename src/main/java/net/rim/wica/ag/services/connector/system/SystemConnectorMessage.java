/*
 * Wraps an InternalMessage for the system connector. ack, nack and expire do nothing and the time
 * to live is fixed at 0, so the wrapper only carries the message to the handlers or to push.
 */
package net.rim.wica.ag.services.connector.system;

import net.rim.wica.ag.services.connector.ConnectorMessage;
import net.rim.wica.ag.services.message.InternalMessage;

public class SystemConnectorMessage extends ConnectorMessage {
	/**
	 * The message is handed to ConnectorMessage, and SystemConnector later reads it back through
	 * getMessage.
	 */
	public SystemConnectorMessage(final InternalMessage im) {
		super(im);
	}

	
	/**
	 * system connector does not manage the message queue of a client
	 * (reliable messaging). 
	 * 
	 */
	public void ack() {
		// do nothing

	}

	/**
	 * system connector does not manage the message queue of a client
	 * (reliable messaging). 
	 * 
	 */
	public void nack(Throwable e) {
		// do nothing
	}

	/**
	 * system connector does not support message time to live. 
	 *  
	 */ 
	public int getTimeToLive() { 
		return 0; 
	} 

	/**
	 * system connector does not manage the message queue of a client
	 * (reliable messaging). 
	 * 
	 * 
	 */
	public void expire() {
		// do nothing
	}

}
