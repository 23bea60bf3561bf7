/*
 * Pushes a ReStatusQuery to a device: SystemMessagePusher finds the operation mapping named
 * sysREStatusQuery and builds the message, and this subclass adds no payload.
 */
package net.rim.wica.ag.services.connector.system;

import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.ag.services.system.action.OutgoingSystemMessageAction;

/**
 * Creates and sends a ReStatusQuery message.
 */
public class ReStatusQueryHandler extends SystemMessagePusher {
    private static final String SYS_RE_STATUS_QUERY = "sysREStatusQuery";

    /**
     * The action is ignored; the message goes out exactly as the mapping produced it.
     */
    @Override
    public InternalMessage createSystemMessage(InternalMessage msg,
	    OutgoingSystemMessageAction action)
	    throws InvalidSystemMessageException {
	// There is no data required in a ReStatusQuery 
	return msg;
    }

    public ReStatusQueryHandler(){
	super(SYS_RE_STATUS_QUERY);
    }
}
