/*
 * Builds the quarantine system message. The constructor passes the message name to
 * SystemMessagePusher. createSystemMessage copies the wiclet ID and the quarantine flag from a
 * PushQuarantineAction into the given message, adds a fixed reason, and returns the same message.
 * A wrong action type or a failed setValue is reported as InvalidSystemMessageException.
 */
package net.rim.wica.ag.services.connector.system;

import net.rim.wica.ag.services.message.InternalMessage;
import net.rim.wica.ag.services.system.action.OutgoingSystemMessageAction;
import net.rim.wica.ag.services.system.action.PushQuarantineAction;

/**
 * Handles quarantine messages
 * 
 */
public class PushQuarantineHandler extends SystemMessagePusher
{
    private static final String SYS_WICLET_QUARANTINE = "sysPushQuarantineWiclet";

    private static final String PART_WICLET_ID = "wicletId";
    private static final String PART_ACTION = "action";
    private static final String PART_REASON = "reason";

    public PushQuarantineHandler()
    {
        super(SYS_WICLET_QUARANTINE);
    }

    @Override
    public InternalMessage createSystemMessage(InternalMessage msg, OutgoingSystemMessageAction action) throws InvalidSystemMessageException
    {
        try
        {
            PushQuarantineAction pAction = (PushQuarantineAction) action;
            msg.setValue(PART_WICLET_ID, Long.valueOf(pAction.getWicletId()));
            // action holds the Boolean from isQuarantine rather than a code. reason is written as
            // 0 whether that flag is true or false.
            msg.setValue(PART_ACTION, Boolean.valueOf(pAction.isQuarantine()));
            msg.setValue(PART_REASON, Integer.valueOf(0));
            return msg;
        }
        catch (Exception e)
        {
            throw new InvalidSystemMessageException("Error creating system message (Qurantine)");
        }
    }
}
