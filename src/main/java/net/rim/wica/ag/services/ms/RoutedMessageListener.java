/*
 * Callback contract for being told that a message for a given Destination has been routed and can
 * now be polled for.
 */
package net.rim.wica.ag.services.ms;

import net.rim.mustang.messaging.Destination;
import net.rim.mustang.messaging.Message;

public interface RoutedMessageListener {
    /**
     * Informs listening classes that a routed message is available to be polled for.
     *
     * @param   destination the destination of the routed message.
     * @param   message     the routed message.
     */
    public void notify(final Destination destination, final Message message);
}
