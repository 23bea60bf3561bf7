/*
 * Stands in for the outside messaging library (net.rim.mustang), which cannot be had: a small
 * working replacement written from its callers in this project.
 */
package net.rim.mustang.messaging;

/**
 * The entry of a messaging system for routed messages: they are queued for delivery to the
 * destination itself, without being routed again.
 */
public interface MessageRouterReceiver
{
    /**
     * Queues a routed message; returns once it is held by the messaging system.
     */
    void receiveRoutedMessage(Destination destination, Message message);
}
