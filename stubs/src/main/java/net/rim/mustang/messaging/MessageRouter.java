/*
 * Stands in for the outside messaging library (net.rim.mustang), which cannot be had: a small
 * working replacement written from its callers in this project.
 */
package net.rim.mustang.messaging;

import java.util.List;

/**
 * Takes the batches of a messaging system in place of their destination and carries them to the
 * messaging system (on this node or another) whose MessageRouterReceiver delivers them. The
 * router commits a message once it has been taken there, or rolls it back.
 */
public interface MessageRouter
{
    /**
     * Routes a batch of messages for one destination.
     */
    void routeMessage(Destination destination, List<CommittableMessage> messages);
}
