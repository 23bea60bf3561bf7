/*
 * Groups the committable messages sent in one push with the MessageToDeviceBundle built from them.
 * commit and rollback pass the outcome to every message in list order. The stored list is the
 * caller's own reference, so the connector message sees the same list.
 */
package net.rim.wica.ag.services.processor2;

import java.util.Iterator;
import java.util.List;

import net.rim.mustang.messaging.CommittableMessage;
import net.rim.mustang.messaging.util.Committable;
import net.rim.wica.ag.services.message.MessageToDeviceBundle;

class OutboundMessageBundle implements Committable
{
    private List<CommittableMessage> _cm;
    private MessageToDeviceBundle _msg2DeviceBundle;

    OutboundMessageBundle(List<CommittableMessage> cm, MessageToDeviceBundle msg2DeviceBundle) {
        _cm = cm;
        _msg2DeviceBundle = msg2DeviceBundle;
    }

    List<CommittableMessage> getCommittableMessages()
    {
        return _cm;
    }

    MessageToDeviceBundle getMessageToDeviceBundle()
    {
        return _msg2DeviceBundle;
    }

    /**
     * Commits every message in the bundle.
     */
    public void commit()
    {
        // Each message's own commit decides what settling means for it; this loop only passes the
        // call on, in order.
        for (Iterator iterator = _cm.iterator(); iterator.hasNext();) {
            CommittableMessage msg = (CommittableMessage)iterator.next();
            msg.commit();
        }
    }

    /**
     * Called when message bundle is rejected.
     */
    public void rollback(Throwable t)
    {
        // Each message receives the same throwable, so every message reports the one cause for the
        // bundle.
        for (Iterator iterator = _cm.iterator(); iterator.hasNext();) {
            CommittableMessage msg = (CommittableMessage)iterator.next();
            msg.rollback(t);
        }
    }
}
