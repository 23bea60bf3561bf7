/*
 * Bundles a list of messages for one destination so they can be turned into bytes, rebuilt,
 * delivered, and have their outcome reported back. On the originating side the constructor keeps
 * the committables and pulls out their plain messages. serialize writes the destination and the
 * messages to bytes, and deserialize rebuilds them on an instance made with the no-arg
 * constructor. deliver hands each message to the subclass's messaging system and returns one
 * result string per message. complete reads those strings in the same order to commit or roll back
 * each committable. Subclasses only choose the messaging system and the routed message listener.
 */
package net.rim.wica.ag.services.ms;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.rim.mustang.messaging.CommittableMessage;
import net.rim.mustang.messaging.Destination;
import net.rim.mustang.messaging.Message;
import net.rim.mustang.messaging.MessageRouterReceiver;
import net.rim.mustang.messaging.MessagingSystem;
import net.rim.mustang.messaging.util.Committable;
import net.rim.mustang.messaging.util.SerializationException;
import net.rim.wica.ag.base.stream.BinaryInputStream;
import net.rim.wica.ag.base.stream.BinaryOutputStream;
import net.rim.wica.ag.base.stream.BinaryStreamException;
import net.rim.wica.ag.services.cluster.router.RoutableMessage;
import net.rim.wica.ag.services.cluster.router.RoutableMessageSerializationException;

/**
 * Provides state and behaviour for a routable message, which is a collection of messages for a single
 * destination.
 */
abstract class AbstractRoutableMessage implements RoutableMessage
{
    // the messages to be sent
    private List<Message> _messages;
    /**
     * This is the same list object that was passed to the constructor, not a copy. complete
     * removes each entry from it after committing or rolling back that entry.
     */
    private List<? extends Committable> _committables;
    private Destination _destination;
    /**
     * True for instances built by the no-arg constructor, which deserialize then fills in. False
     * for instances built from live committable messages.
     */
    private boolean _forwarded;

    /**
     * Constructor
     */
    public AbstractRoutableMessage()
    {
        // Leaves the destination, messages and committables null. deserialize sets the first two,
        // so an instance built this way has no committables to commit or roll back.
        _forwarded = true;
    }

    /**
     * Constructor
     * 
     * @param destination the destination e.g. the backend wiclet.
     * @param messages the messages to be routed.
     */
    public AbstractRoutableMessage(Destination destination, List<CommittableMessage> messages)
    {
        _destination = destination;
        _committables = messages;
        // _messages is filled in the same order as the committables. complete relies on this order
        // to pair each result string with its committable.
        _messages = new LinkedList<Message>();
        for (CommittableMessage message : messages)
        {
            _messages.add(message.getMessage());
        }
        _forwarded = false;
    }

    /**
     * @return the MessagingSystem used to deliver the messages.
     */
    public abstract MessagingSystem getMessagingSystem();

    /**
     * @return the RoutedMessageListener
     */
    public abstract RoutedMessageListener getRoutedMessageListener();

    /**
     * @see RoutableMessage#deliver()
     */
    public byte[] deliver()
    {
        // Writes one string per message, in list order: null when delivery returned normally,
        // otherwise the class name of whatever was thrown. For example, if the second of three
        // messages fails with an IllegalStateException, the stream holds null,
        // "java.lang.IllegalStateException", null. Throwables are caught per message, so one
        // failure does not stop delivery of the rest.
        byte[] results;
        String result;
        try
        {
            BinaryOutputStream bos = new BinaryOutputStream();
            // perform delivery across the messaging system for each message and write the
            // resutl to the stream.
            for (Message message : _messages)
            {
                // The listener is told before each delivery attempt, whether or not that delivery
                // then succeeds.
                notifyRoutedMessageListener(message);
                try
                {
                    // The messaging system is fetched through the subclass for every message. The
                    // service's getters return null before start and after stop, so in that case
                    // the resulting NullPointerException is caught and reported as a failure of
                    // that message.
                    MessagingSystem ms = getMessagingSystem();
                    MessageRouterReceiver msr = ms.getMessageRouterReceiver();
                    msr.receiveRoutedMessage(_destination, message);
                    result = null;
                }
                catch (Throwable t)
                {
                    result = t.getClass().getName();
                }
                bos.writeString(result);
            }
            results = bos.toByteArray();
        }
        catch (BinaryStreamException e)
        {
            // An empty array stands for a failure of the stream itself. complete treats it the
            // same as null and rolls back every committable.
            results = new byte[0];
        }
        return results;
    }

    /**
     * Invoke the registered RoutedMessageListener, if any, for the given message. Swallow any Throwable to prevent a faulty listener
     * component from affecting message delivery.
     * 
     * @param message
     */
    private void notifyRoutedMessageListener(Message message)
    {
        try
        {
            RoutedMessageListener rml = getRoutedMessageListener();
            if (rml != null)
            {
                rml.notify(_destination, message);
            }
        }
        catch (Throwable t)
        {

        }
    }

    /**
     * @see RoutableMessage#complete(byte[])
     */
    public void complete(byte[] results)
    {
        // With null or empty results there is no per-message outcome, so every committable is
        // rolled back with a null cause.
        if ((results != null) && (results.length != 0))
        {
            try
            {
                // for each message find the success of delivery and retrieve the embeded
                // exception name, if any
                BinaryInputStream bis = new BinaryInputStream(results);
                // Reads one result string per committable, in step with the list. This assumes the
                // results came from deliver on a message that holds the same messages in the same
                // order.
                for (Iterator<? extends Committable> i = _committables.iterator(); i.hasNext();)
                {
                    Committable committable = i.next();
                    String throwableClassName = bis.readString();
                    try
                    {
                        if (throwableClassName == null)
                        {
                            reportCommit(committable);
                        }
                        else
                        {
                            // A failure is rebuilt as a fresh instance of the reported class
                            // through its no-arg constructor, so only the type of the original
                            // throwable is carried over. If the class cannot be found, cannot be
                            // instantiated, or is not a Throwable, the reflection error itself
                            // becomes the rollback cause.
                            Class throwableClass = Class.forName(throwableClassName);
                            Throwable t = (Throwable)throwableClass.newInstance();
                            reportRollback(committable, t);
                        }
                    }
                    catch (ClassNotFoundException e)
                    {
                        reportRollback(committable, e);
                    }
                    catch (InstantiationException e)
                    {
                        reportRollback(committable, e);
                    }
                    catch (IllegalAccessException e)
                    {
                        reportRollback(committable, e);
                    }
                    catch (ClassCastException e)
                    {
                        reportRollback(committable, e);
                    }
                    // Removing an entry after reporting it means that if a later readString fails,
                    // the catch below reaches only committables that have not yet been committed
                    // or rolled back.
                    i.remove();
                }
            }
            catch (BinaryStreamException e)
            {
                // Every committable still left in the list gets the stream error as its rollback
                // cause.
                reportRollback(_committables, e);
            }
        }
        else
        {
            reportRollback(_committables, null);
        }
    }

    private void reportCommit(Committable committable)
    {
        try
        {
            committable.commit();
        }
        catch (Throwable th)
        {
            // swallow the throwable. This prevents a single committable from stopping the
            // committing of other committables
        }
    }

    private void reportRollback(Committable committable, Throwable t)
    {
        try
        {
            committable.rollback(t);
        }
        catch (Throwable th)
        {
            // swallow the throwable. This prevents a single committable from stopping the
            // committing of other committables
        }
    }

    private void reportRollback(List<? extends Committable> committables, Throwable t)
    {
        // Because reportRollback swallows per-entry errors, one failing rollback does not stop the
        // rest of the list.
        for (Committable committable : committables)
        {
            reportRollback(committable, t);
        }
    }

    /**
     * @see net.rim.wica.ag.services.cluster.router.RoutableMessage#getDeviceID()
     */
    public long getDeviceID()
    {
        // The destination's distribution criteria must be a Long. Any other type throws
        // ClassCastException here.
        return ((Long)_destination.getDistributionCriteria()).longValue();
    }

    /**
     * @see RoutableMessage#serialize()
     */
    public byte[] serialize() throws RoutableMessageSerializationException
    {
        byte[] serialized;
        try
        {
            BinaryOutputStream bos = new BinaryOutputStream();
            // The layout is a version byte of 0, the destination class name, the destination's own
            // bytes, the message count, then the class name and bytes of each message. deserialize
            // reads the fields back in exactly this order.
            int version = 0;
            bos.writeByte((byte)version);
            bos.writeString(_destination.getClass().getName());
            bos.writeBytes(_destination.serialize());
            bos.writeInt(_messages.size());
            for (Message message : _messages)
            {
                // Class names are stored so deserialize can create each message type by
                // reflection. Every message class therefore needs an accessible no-arg
                // constructor.
                bos.writeString(message.getClass().getName());
                bos.writeBytes(message.serialize());
            }
            serialized = bos.toByteArray();
        }
        catch (BinaryStreamException e)
        {
            throw new RoutableMessageSerializationException(e);
        }
        catch (SerializationException e)
        {
            throw new RoutableMessageSerializationException(e);
        }
        return serialized;
    }

    /**
     * @see RoutableMessage#deserialize(byte[])
     */
    public void deserialize(byte[] plain) throws RoutableMessageSerializationException
    {
        try
        {
            BinaryInputStream bis = new BinaryInputStream(plain);
            // skip the version byte
            bis.readByte();
            // The version byte has already been read and discarded, so its value is never checked.
            // Destination and message types are created through their no-arg constructors and then
            // fill themselves from their own byte blocks. Any reflection, cast or stream failure
            // ends the rebuild with a RoutableMessageSerializationException.
            String destinationClassName = bis.readString();
            Class destinationClass = Class.forName(destinationClassName);
            _destination = (Destination)destinationClass.newInstance();
            _destination.deserialize(bis.readBytes());
            _messages = new LinkedList<Message>();
            int messageCount = bis.readInt();
            for (int i = 0; i < messageCount; i++)
            {
                String messageClassName = bis.readString();
                Class messageClass = Class.forName(messageClassName);
                Message message = (Message)messageClass.newInstance();
                message.deserialize(bis.readBytes());
                _messages.add(message);
            }
        }
        catch (ClassNotFoundException e)
        {
            throw new RoutableMessageSerializationException(e);
        }
        catch (InstantiationException e)
        {
            throw new RoutableMessageSerializationException(e);
        }
        catch (IllegalAccessException e)
        {
            throw new RoutableMessageSerializationException(e);
        }
        catch (ClassCastException e)
        {
            throw new RoutableMessageSerializationException(e);
        }
        catch (BinaryStreamException e)
        {
            throw new RoutableMessageSerializationException(e);
        }
        catch (SerializationException e)
        {
            throw new RoutableMessageSerializationException(e);
        }
    }

    /**
     * Has the message been routed to a remote appliance as opposed to originated at it?
     * 
     * @see net.rim.wica.ag.services.cluster.router.RoutableMessage#isForwarded()
     */
    public boolean isForwarded()
    {
        return _forwarded;
    }

}
