/*
 * Handles messages routed by the messaging system by marking the sending device online in the
 * message flow service. The destination is cast to InboundCompactMessageDestination to get the
 * device ID, and the message content is ignored.
 */
package net.rim.wica.ag.services.processor2;

import net.rim.mustang.messaging.Destination;
import net.rim.mustang.messaging.Message;
import net.rim.wica.ag.services.mf.MessageFlowService;
import net.rim.wica.ag.services.mf.MessageFlowServiceFactory;
import net.rim.wica.ag.services.ms.RoutedMessageListener;

public class InboundRoutedMessageListener implements RoutedMessageListener
{
    public InboundRoutedMessageListener()
    {}

    /**
     * Method notify - Called whenever the MS is routing a message to
     * this listener.
     * 
     * @see net.rim.wica.ag.services.ms.RoutedMessageListener#notify(net.rim.mustang.messaging.Destination,
     *      net.rim.mustang.messaging.Message)
     */
    public void notify(Destination destination, Message message)
    {
        // Throws ClassCastException if a listener is ever notified with any other destination
        // type.
        InboundCompactMessageDestination dest = (InboundCompactMessageDestination)destination;
    	MessageFlowService mfs = MessageFlowServiceFactory.createMessageFlowService();
        mfs.markDeviceOnline(dest.getDeviceID());
    }

}
