/*
 * Stands in for the outside messaging library (net.rim.mustang), which cannot be had: a small
 * working replacement written from its callers in this project.
 */
package net.rim.mustang.queue;

/**
 * One element of a queue page: the element and the queue id that orders it.
 */
public class QueuePageElement<E>
{
    private final long _id;
    private final E _element;

    /**
     * @param id the queue id of the element
     * @param element the element
     */
    public QueuePageElement(long id, E element)
    {
        _id = id;
        _element = element;
    }

    /**
     * @return the queue id
     */
    public long getId()
    {
        return _id;
    }

    /**
     * @return the element
     */
    public E getElement()
    {
        return _element;
    }
}
