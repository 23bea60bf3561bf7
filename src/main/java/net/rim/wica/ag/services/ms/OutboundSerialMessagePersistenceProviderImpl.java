/*
 * Saves and restores device-bound messages for a device destination. Background messages go to the
 * OUTBOUND_TEMP_BG_QUEUE table and all others to OUTBOUND_TEMP_QUEUE. Records are keyed by the
 * device address through the base class helpers. load turns each stored record back into a
 * MessageToDevice.
 */
package net.rim.wica.ag.services.ms;

import java.util.ArrayList;
import java.util.List;

import net.rim.mustang.messaging.Destination;
import net.rim.mustang.messaging.Message;
import net.rim.mustang.messaging.serial.SerialMessagePersistenceException;
import net.rim.wica.ag.services.message.MessageException;
import net.rim.wica.ag.services.message.MessageFactory;
import net.rim.wica.ag.services.message.MessageToDevice;
import net.rim.wica.ag.services.processor2.DeviceDestination;

/**
 * Outbound implementation of the persistence of messages.
 */
class OutboundSerialMessagePersistenceProviderImpl extends SerialMessagePersistenceProviderImpl
{
    // the names of the queues for storage of undelivered foreground and background messages
    private static final String FG_TABLE = "OUTBOUND_TEMP_QUEUE";
    private static final String BG_TABLE = "OUTBOUND_TEMP_BG_QUEUE";

    public void store(Destination destination, List<Message> messages)
        throws SerialMessagePersistenceException
    {
        DeviceDestination dd = (DeviceDestination)destination;
        List<MessageToDevice> list = new ArrayList<MessageToDevice>();
        for (Message msg : messages)
            list.add((MessageToDevice)msg);
        // The table depends only on the destination's background flag. A destination stored as
        // background must therefore be loaded as background, or load reads the other table.
        String table = dd.isBackground() ? BG_TABLE : FG_TABLE;
        storeMessages(dd.getDeviceAddress(), list, table);
    }

    public void load(Destination destination, List<Message> messages)
        throws SerialMessagePersistenceException
    {
        DeviceDestination dd = (DeviceDestination)destination;
        // Uses the same table choice as store, so a background destination only ever sees
        // background records.
        String table = dd.isBackground() ? BG_TABLE : FG_TABLE;
        List<PersistentMessage> result = loadMessages(dd.getDeviceAddress(), table);
        try
        {
            for (PersistentMessage pm : result)
            {
                // Each record is rebuilt from its payload. Its ID, type, expiry, address and
                // keep-last criteria are then copied back before loadMapping runs. A
                // MessageException stops the loop, and messages already added stay in the caller's
                // list.
                MessageToDevice mtd = new MessageToDevice(MessageFactory.createTransportMessageToDevice(pm.getPayload()));

                mtd.setMessageID(pm.getMessageID());
                mtd.setType(pm.getMessageType());
                mtd.setTimeToLive(pm.getExpiry());
                mtd.setDeviceAddress(pm.getAddress());
                mtd.setKeepLastCriteria(pm.getKeepLastCriteria());
                mtd.loadMapping();
                messages.add(mtd);
            }
        }
        catch (MessageException e)
        {
            throw new SerialMessagePersistenceException(e);
        }
    }

}
