/*
 * Contract for sending one device a system message built from an outgoing action.
 */
package net.rim.wica.ag.services.connector.system;

import net.rim.wica.ag.services.system.action.OutgoingSystemMessageAction;

public interface SystemMessagePushHandler {
	public void push(long deviceID, OutgoingSystemMessageAction action)
			throws InvalidSystemMessageException;

}
