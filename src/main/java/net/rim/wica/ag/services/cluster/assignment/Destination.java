/*
 * Holds a destination's id and IP, fixed once constructed, plus its own reentrant read-write lock
 * that callers obtain through the getter to coordinate their access.
 */
package net.rim.wica.ag.services.cluster.assignment;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class Destination
{
    private String _id;
    private String _ip;
    private ReadWriteLock _rwl;

    public Destination(String id, String ip)
    {
        _id = id;
        _ip = ip;
        _rwl = new ReentrantReadWriteLock();
    }

    public String getID()
    {
        return _id;
    }

    public String getIP()
    {
        return _ip;
    }

    public ReadWriteLock getReadWriteLock()
    {
        return _rwl;
    }
}
