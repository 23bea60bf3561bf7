/*
 * Saves and restores inbound device messages for a backend destination in the INBOUND_TEMP_QUEUE
 * table. It uses the base class helpers storeMessages and loadMessages, keyed by the destination's
 * device address. store narrows the generic types before saving, and load turns each stored record
 * back into a MessageFromDevice.
 */
package net.rim.wica.ag.services.ms;

import java.util.ArrayList;
import java.util.List;

import net.rim.mustang.messaging.Destination;
import net.rim.mustang.messaging.Message;
import net.rim.mustang.messaging.serial.SerialMessagePersistenceException;
import net.rim.wica.ag.services.message.MessageException;
import net.rim.wica.ag.services.message.MessageFactory;
import net.rim.wica.ag.services.message.MessageFromDevice;
import net.rim.wica.ag.services.processor2.BackendDestination;

/**
 * Inbound implementation of the persistence of messages.
 */
class InboundSerialMessagePersistenceProviderImpl extends SerialMessagePersistenceProviderImpl
{
    // the name of the queue for storage of undelivered messages
    private static final String TABLE = "INBOUND_TEMP_QUEUE";

    public void store(Destination destination, List<Message> messages)
        throws SerialMessagePersistenceException
    {
        // The destination must be a BackendDestination and every message a MessageFromDevice. The
        // whole list is converted first, so a wrong type throws ClassCastException before anything
        // is stored.
        BackendDestination bd = (BackendDestination)destination;
        List<MessageFromDevice> list = new ArrayList<MessageFromDevice>();
        for (Message msg : messages)
            list.add((MessageFromDevice)msg);
        storeMessages(bd.getDeviceAddress(), list, TABLE);
    }

    public void load(Destination destination, List<Message> messages)
        throws SerialMessagePersistenceException
    {
        BackendDestination bd = (BackendDestination)destination;
        List<PersistentMessage> result = loadMessages(bd.getDeviceAddress(), TABLE);
        try
        {
            for (PersistentMessage pm : result)
            {
                // Each record is rebuilt from its payload. Its ID, type, expiry, address and
                // keep-last criteria are then copied back before loadMapping runs. A
                // MessageException stops the loop, and messages already added stay in the caller's
                // list.
                MessageFromDevice mfd = new MessageFromDevice(MessageFactory
                    .createTransportMessageFromDevice(pm.getPayload()));

                mfd.setMessageID(pm.getMessageID());
                mfd.setType(pm.getMessageType());
                mfd.setTimeToLive(pm.getExpiry());
                mfd.setDeviceAddress(pm.getAddress());
                mfd.setKeepLastCriteria(pm.getKeepLastCriteria());
                mfd.loadMapping();
                messages.add(mfd);
            }
        }
        catch (MessageException e)
        {
            throw new SerialMessagePersistenceException(e);
        }
    }
}
