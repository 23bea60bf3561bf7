/*
 * Hands each batch of committable messages for one destination to the cluster router instead of
 * delivering it locally. A subclass chooses the RoutableMessage that wraps the batch, and
 * routeMessage passes that wrapper on. Commit and rollback do not happen here; they happen later
 * through the wrapper's complete method.
 */
package net.rim.wica.ag.services.ms;

import java.util.List;

import net.rim.mustang.messaging.CommittableMessage;
import net.rim.mustang.messaging.Destination;
import net.rim.mustang.messaging.MessageRouter;
import net.rim.wica.ag.services.cluster.ClusterServiceFactory;
import net.rim.wica.ag.services.cluster.router.RoutableMessage;
import net.rim.wica.ag.services.cluster.router.Router;

/**
 * Provides basic state and behaviour for the MessageRouter .
 */
abstract class AbstractMessageRouter implements MessageRouter
{
    /**
     * @see MessageRouter#routeMessage(net.rim.mustang.messaging.Destination,
     *      List)
     */
    public void routeMessage(Destination destination, List<CommittableMessage> messages)
    {
        // The subclass hook runs first, so the whole list travels as one routable unit. The Router
        // is looked up on every call, so this router keeps no state of its own.
        RoutableMessage rm = getRoutableMessage(destination, messages);
        // get the router service instance to act as the back end for routing the message
        Router router = ClusterServiceFactory.createClusterService().getRouter();
        // router the message.
        router.route(rm);
    }

    /**
     * Create a RoutableMessage.
     * 
     * @param destination e.g. for inbound data, provides the BackendQueue.
     * @param messages the payload of the RoutableMessage
     * @return the RoutableMessage
     */
    public abstract RoutableMessage getRoutableMessage(Destination destination,
        List<CommittableMessage> messages);
}
