/*
 * Builds the system message that tells a client to remove a wiclet. The constructor supplies the
 * message name to SystemMessagePusher. createSystemMessage copies the wiclet ID and expiry time
 * from a PushDeleteAction into the given message, marks the removal as graceful, and returns the
 * same message; any failure is reported as InvalidSystemMessageException.
 */
package net.rim.wica.ag.services.connector.system;

import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.ag.services.system.action.OutgoingSystemMessageAction;
import net.rim.wica.ag.services.system.action.PushDeleteAction;

/**
 * Push a request to client to delete a wiclet
 * 
 */
public class PushDeleteHandler extends SystemMessagePusher {
    private static final String SYS_WICLET_DESTROY = "sysPushDestroyWiclet";

    private static final String PART_EXPIRY = "expiry";
    private static final String PART_WICLET_ID = "wicletId";
    private static final String PART_GRACEFUL = "graceful";

    public PushDeleteHandler() {
        super(SYS_WICLET_DESTROY);
    }

    @Override
    public InternalMessage createSystemMessage(InternalMessage msg, OutgoingSystemMessageAction action)
            throws InvalidSystemMessageException {
        try {
            PushDeleteAction pAction = (PushDeleteAction) action;
            msg.setValue(PART_WICLET_ID, Long.valueOf(pAction.getWicletId()));
            // Graceful is fixed to true; no value from the action controls it.
            msg.setValue(PART_GRACEFUL, Boolean.valueOf(true));
            msg.setValue(PART_EXPIRY, Long.valueOf(pAction.getExpiryTime()));
            return msg;
        } catch (Exception e) {
            throw new InvalidSystemMessageException("Error creating system message (Delete)");
        }
    }
}
