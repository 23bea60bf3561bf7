/*
 * Writes pages of inbound messages to a per-destination swap location under SWAP_ROOT and reads
 * them back, using the base class page helpers. swapOut and swapIn must derive the same path from
 * the destination. swapIn rebuilds each entry as a MessageFromDevice that keeps its original page
 * ID.
 */
package net.rim.wica.ag.services.ms;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.rim.mustang.messaging.Destination;
import net.rim.mustang.messaging.Message;
import net.rim.mustang.messaging.serial.SerialMessageSwapException;
import net.rim.mustang.messaging.util.SerializationException;
import net.rim.mustang.queue.QueuePageElement;
import net.rim.wica.ag.services.message.MessageFromDevice;
import net.rim.wica.ag.services.processor2.BackendDestination;

/**
 * Inbound implementation of swapping of messages into and out of the 2nd level heap.
 */
class InboundSerialMessageSwapProviderImpl extends SerialMessageSwapProviderImpl
{
    // the folder in which the swapped messages are stored.
    private static final String INBOUND_SWAP_FOLDER = "/inbound/";

    public void swapOut(Destination destination, List<QueuePageElement<Message>> messages)
        throws SerialMessageSwapException
    {
        String path = getSwapPath(destination);
        swapPageOut(messages, path);
    }

    public void swapIn(Destination destination, List<QueuePageElement<Message>> messages)
        throws SerialMessageSwapException
    {
        List<SwappableMessage> list = new ArrayList<SwappableMessage>();
        String path = getSwapPath(destination);
        swapPageIn(list, path);
        try
        {
            for (SwappableMessage sm : list)
            {
                MessageFromDevice mfd = new MessageFromDevice();
                mfd.deserialize(sm.getPayload());
                // The stored ID is reused so the rebuilt element matches the queue entry that was
                // swapped out. A SerializationException stops the rest of the page, and entries
                // already added stay in the caller's list.
                messages.add(new QueuePageElement<Message>(sm.getId(), mfd));
            }
        }
        catch (SerializationException e)
        {
            throw new SerialMessageSwapException(e);
        }
    }

    private String getSwapPath(Destination destination)
    {
        BackendDestination bd = (BackendDestination)destination;
        // Joins SWAP_ROOT, the inbound folder, and the device and wiclet separated by an
        // underscore. For device "d1" and wiclet "w2", the path ends in "inbound/d1_w2". The
        // destination must be a BackendDestination.
        return SWAP_ROOT + File.separator + INBOUND_SWAP_FOLDER + bd.getDeviceAddress().getDevice()
            + "_" + bd.getDeviceAddress().getWiclet();
    }
}
