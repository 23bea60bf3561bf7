/*
 * Writes pages of device-bound messages to a per-destination swap location under SWAP_ROOT and
 * reads them back. Foreground and background destinations use separate folders. swapOut and swapIn
 * must derive the same path, and swapIn rebuilds each entry as a MessageToDevice that keeps its
 * original page ID.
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
import net.rim.wica.ag.services.message.MessageToDevice;
import net.rim.wica.ag.services.processor2.DeviceDestination;

/**
 * Outbound implementation of swapping of messages into and out of the 2nd level heap.
 */
class OutboundSerialMessageSwapProviderImpl extends SerialMessageSwapProviderImpl
{
    // the folders in which the swapped foreground and background messages are stored.
    private static final String OUTBOUND_FG_SWAP_FOLDER = "outbound/fg";
    private static final String OUTBOUND_BG_SWAP_FOLDER = "outbound/bg";

    public void swapOut(Destination destination, List<QueuePageElement<Message>> messages)
        throws SerialMessageSwapException
    {
        String swapPath = getSwapPath(destination);
        swapPageOut(messages, swapPath);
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
                MessageToDevice mtd = new MessageToDevice();
                mtd.deserialize(sm.getPayload());
                // The stored ID is reused so the rebuilt element matches the queue entry that was
                // swapped out. A SerializationException stops the rest of the page, and entries
                // already added stay in the caller's list.
                messages.add(new QueuePageElement<Message>(sm.getId(), mtd));
            }
        }
        catch (SerializationException e)
        {
            throw new SerialMessageSwapException(e);
        }
    }

    private String getSwapPath(Destination destination)
    {
        DeviceDestination dd = (DeviceDestination)destination;
        // The folder is chosen by the background flag. For a background destination with device
        // "d1" and wiclet "w2", the path is SWAP_ROOT, then outbound/bg, then "d1_w2", joined with
        // separators. The destination must be a DeviceDestination.
        String swapFolder = dd.isBackground() ? OUTBOUND_BG_SWAP_FOLDER : OUTBOUND_FG_SWAP_FOLDER;
        return SWAP_ROOT + File.separator + swapFolder + File.separator + dd.getDeviceAddress().getDevice()
            + "_" + dd.getDeviceAddress().getWiclet();
    }
}
