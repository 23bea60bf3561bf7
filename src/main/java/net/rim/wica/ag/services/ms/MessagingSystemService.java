package net.rim.wica.ag.services.ms;

import net.rim.mustang.messaging.MessagingSystem;
import net.rim.wica.ag.base.util.ManagedService;

/**
 * MessagingSystemService.
 * 
 * This wrapper around the MessagingSystem holds 3 messaging system instances: frontline inbound and inbound - for messages
 * from clients AND notifications; and outbound - for messages to clients.
 */
public interface MessagingSystemService extends ManagedService
{
    /**
     * @return the frontline inbound messaging system
     */
    MessagingSystem getFrontlineInboundMessagingSystem();

    /**
     * @return the inbound messaging system
     */
    MessagingSystem getInboundMessagingSystem();

    /**
     * @return the outbound messaging system
     */
    MessagingSystem getOutboundMessagingSystem();

    /**
     * Register a RoutedMessageListener for a inbound messages.
     * 
     * @param listener
     */
    void registerInboundRoutedMessageListener(RoutedMessageListener listener);

    /**
     * Register a RoutedMessageListener for an outbound messages.
     * 
     * @param listener
     */
    void registerOutboundRoutedMessageListener(RoutedMessageListener listener);

    /**
     * @return the inbound RoutedMessageListener
     */
    RoutedMessageListener getInboundRoutedMessageListener();

    /**
     * @return the outbound RoutedMessageListener
     */
    RoutedMessageListener getOutboundRoutedMessageListener();
}
