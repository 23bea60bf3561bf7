/*
 * Routable message for inbound batches. Delivery goes into the frontline inbound messaging system
 * and notifies the inbound routed message listener. Both are looked up on the shared service
 * singleton each time they are needed. The no-arg constructor gives the empty form that
 * deserialize fills in.
 */
package net.rim.wica.ag.services.ms;

import java.util.List;

import net.rim.mustang.messaging.CommittableMessage;
import net.rim.mustang.messaging.Destination;
import net.rim.mustang.messaging.MessagingSystem;

/**
 * Implementation of the message for delivery of inbound events.
 */
public class InboundRoutableMessage extends AbstractRoutableMessage
{
    /**
     * Constructor
     */
    public InboundRoutableMessage()
    {
        super();
    }

    /**
     * Constructor
     * 
     * @param destination the destination e.g. the backend wiclet.
     * @param messages the messages from the client.
     */
    public InboundRoutableMessage(Destination destination, List<CommittableMessage> messages)
    {
        super(destination, messages);
    }

    /**
     * @see net.rim.wica.ag.services.ms.AbstractRoutableMessage#getMessagingSystem()
     */
    public MessagingSystem getMessagingSystem()
    {
        // Not cached, so it always reflects the service's current state. It is null until the
        // service has started and again after it stops.
        MessagingSystemService mss = MessagingSystemServiceFactory.createMessagingSystemService();
        return mss.getFrontlineInboundMessagingSystem();
    }

    /**
     * @see AbstractRoutableMessage#getRoutedMessageListener()
     */
    public RoutedMessageListener getRoutedMessageListener()
    {
        MessagingSystemService mss = MessagingSystemServiceFactory.createMessagingSystemService();
        return mss.getInboundRoutedMessageListener();
    }
}
