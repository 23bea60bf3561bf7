package net.rim.wica.ag.services.cluster.assignment;

/**
 * A mutable slot for the Destination assigned to one id; null means nothing is assigned.
 */
public class DestinationEntry
{
    private Destination _destination;

    Destination getDestination()
    {
        return _destination;
    }

    void setDestination(Destination destination)
    {
        _destination = destination;
    }
}
