/*
 * Stands in for the outside messaging library (net.rim.mustang), which cannot be had: a small
 * working replacement written from its callers in this project.
 */
package net.rim.mustang.messaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.rim.mustang.messaging.serial.SerialMessagePersistenceProvider;
import net.rim.mustang.messaging.serial.SerialMessageSwapException;
import net.rim.mustang.messaging.serial.SerialMessageSwapProvider;
import net.rim.mustang.messaging.util.Committable;
import net.rim.mustang.queue.QueuePageElement;
import net.rim.mustang.thread.ThreadAllocatorFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A messaging system: one queue per destination, delivered in order on the system's threads.
 * <p>
 * Each queue hands its destination one batch at a time (at most maxMessagesPerTransaction
 * messages, oldest first) and waits until every message of the batch is settled. A committed
 * message leaves the system and the sender's committable is committed; a rolled back message is
 * offered again with the next batch, after a short wait when nothing of the batch was committed.
 * With a MessageRouter the batches of sent messages go to the router instead of the destination;
 * what the router hands to getMessageRouterReceiver() is delivered to the destination itself.
 * <p>
 * With a swap provider, a queue that holds more than a few pages in memory writes the newer
 * messages out page by page and reads them back in order; a message written out is held by the
 * system and its sender's committable is committed. With a persistence provider, destroy stores
 * what the system still holds for each destination (committing the senders' committables), and
 * the first message for a destination in a new system loads what was stored for it ahead of
 * itself. Without one, destroy rolls back the senders' committables of the messages not yet
 * delivered.
 */
public class MessagingSystem
{
    private static final Log LOGGER = LogFactory.getLog(MessagingSystem.class);

    // the wait before a batch of which nothing was committed is offered again (ms)
    private static final long RETRY_DELAY = 1000;

    // the number of swap pages a queue keeps in memory before newer messages are swapped out
    private static final int MEMORY_PAGES = 2;

    // the longest destroy waits for running deliveries (ms)
    private static final long DESTROY_WAIT = 5000;

    private static final Comparator<Entry> BY_ID = new Comparator<Entry>()
    {
        public int compare(Entry a, Entry b)
        {
            return Long.valueOf(a._element.getId()).compareTo(b._element.getId());
        }
    };

    private final String _name;
    private final int _maxMessagesPerTransaction;
    private final MessageRouter _router;
    private final SerialMessagePersistenceProvider _persistence;
    private final SerialMessageSwapProvider _swap;
    private final ScheduledThreadPoolExecutor _executor;

    // queues of messages delivered to their destination, and of messages sent to the router
    private final Map<Destination, Queue> _localQueues = new HashMap<Destination, Queue>();
    private final Map<Destination, Queue> _routedQueues = new HashMap<Destination, Queue>();

    private final AtomicLong _lastId = new AtomicLong();
    private final AtomicInteger _messageCount = new AtomicInteger();
    private volatile boolean _destroyed;

    private final MessageRouterReceiver _receiver = new MessageRouterReceiver()
    {
        public void receiveRoutedMessage(Destination destination, Message message)
        {
            Queue queue = getQueue(destination, false);
            if ((queue == null) || !queue.add(Collections.singletonList(message), null))
            {
                throw new IllegalStateException(_name + " is destroyed");
            }
        }
    };

    MessagingSystem(String name, MessagingSystemConfiguration config)
    {
        _name = name;
        _maxMessagesPerTransaction = config.getMaxMessagesPerTransaction();
        _router = config.getMessageRouter();
        _persistence = config.getSerialMessagePersistenceProvider();
        _swap = config.getSerialMessageSwapProvider();
        _executor = new ScheduledThreadPoolExecutor(Math.max(1, config.getThreadPoolNumThreads()),
            ThreadAllocatorFactory.createThreadFactory("MessagingSystem " + name));
        _executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
    }

    /**
     * Queues a message for the destination. After destroy the message is rolled back.
     */
    public void send(Destination destination, CommittableMessage message)
    {
        send(destination, Collections.singletonList(message));
    }

    /**
     * Queues messages, in list order, for the destination. After destroy they are rolled back.
     */
    public void send(Destination destination, List<CommittableMessage> messages)
    {
        List<Message> list = new ArrayList<Message>();
        for (CommittableMessage cm : messages)
        {
            list.add(cm.getMessage());
        }
        Queue queue = getQueue(destination, _router != null);
        if ((queue == null) || !queue.add(list, messages))
        {
            IllegalStateException e = new IllegalStateException(_name + " is destroyed");
            for (CommittableMessage cm : messages)
            {
                cm.rollback(e);
            }
        }
    }

    /**
     * @return the entry for routed messages
     */
    public MessageRouterReceiver getMessageRouterReceiver()
    {
        return _receiver;
    }

    /**
     * @return the number of messages the system holds (queued, swapped out or being delivered)
     */
    public int getMessageCount()
    {
        return _messageCount.get();
    }

    /**
     * Stops the threads (waiting a few seconds for running deliveries) and stores or rolls back
     * the messages still held.
     */
    public void destroy()
    {
        List<Queue> queues;
        synchronized (_localQueues)
        {
            if (_destroyed)
            {
                return;
            }
            _destroyed = true;
            queues = new ArrayList<Queue>(_localQueues.values());
            queues.addAll(_routedQueues.values());
        }
        _executor.shutdown();
        try
        {
            _executor.awaitTermination(DESTROY_WAIT, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }

        // local queues come first: their messages are older than those still to be routed
        Map<Destination, List<Entry>> held = new LinkedHashMap<Destination, List<Entry>>();
        for (Queue queue : queues)
        {
            List<Entry> entries = queue.drain();
            if (!entries.isEmpty())
            {
                List<Entry> all = held.get(queue._destination);
                if (all == null)
                {
                    held.put(queue._destination, entries);
                }
                else
                {
                    all.addAll(entries);
                }
            }
        }
        for (Map.Entry<Destination, List<Entry>> e : held.entrySet())
        {
            release(e.getKey(), e.getValue());
        }
    }

    /**
     * Stores the messages a destroyed system held for a destination and settles their senders.
     */
    private void release(Destination destination, List<Entry> entries)
    {
        Throwable failure = null;
        if (_persistence != null)
        {
            List<Message> messages = new ArrayList<Message>();
            for (Entry entry : entries)
            {
                messages.add(entry._element.getElement());
            }
            try
            {
                _persistence.store(destination, messages);
            }
            catch (Throwable t)
            {
                LOGGER.error(_name + ": " + messages.size() + " messages could not be stored", t);
                failure = t;
            }
        }
        _messageCount.addAndGet(-entries.size());
        for (Entry entry : entries)
        {
            if (entry._original == null)
            {
                continue;
            }
            if ((_persistence != null) && (failure == null))
            {
                entry._original.commit();
            }
            else
            {
                entry._original.rollback(failure);
            }
        }
    }

    /**
     * @return the queue of the destination, made on first use; null once destroyed
     */
    private Queue getQueue(Destination destination, boolean routed)
    {
        synchronized (_localQueues)
        {
            if (_destroyed)
            {
                return null;
            }
            Map<Destination, Queue> queues = routed ? _routedQueues : _localQueues;
            Queue queue = queues.get(destination);
            if (queue == null)
            {
                queue = new Queue(destination, routed);
                queues.put(destination, queue);
            }
            return queue;
        }
    }

    /**
     * A queued message: its queue id and message, and the sender's committable (null for a message
     * routed here, restored or swapped in).
     */
    private static final class Entry
    {
        private final QueuePageElement<Message> _element;
        private final Committable _original;

        private Entry(QueuePageElement<Message> element, Committable original)
        {
            _element = element;
            _original = original;
        }
    }

    /**
     * A message handed to a destination or router; settling it settles its queue entry.
     */
    private static final class Delivered extends CommittableMessage
    {
        private final Queue _queue;
        private final Entry _entry;
        private boolean _done;

        private Delivered(Queue queue, Entry entry)
        {
            super(entry._element.getElement());
            _queue = queue;
            _entry = entry;
        }

        public void commit()
        {
            _queue.settle(this, true, null);
        }

        public void rollback(Throwable t)
        {
            _queue.settle(this, false, t);
        }
    }

    /**
     * The queue of one destination. Order: the batch being delivered, then _head, then the pages
     * swapped out, then _tail.
     */
    private final class Queue implements Runnable
    {
        private final Destination _destination;
        private final boolean _routed;
        private final LinkedList<Entry> _head = new LinkedList<Entry>();
        private final LinkedList<Entry> _tail = new LinkedList<Entry>();
        // the number of messages in each page swapped out, oldest first
        private final LinkedList<Integer> _pages = new LinkedList<Integer>();
        private final List<Delivered> _inFlight = new ArrayList<Delivered>();
        private final List<Entry> _rolledBack = new ArrayList<Entry>();
        private boolean _anyCommitted;
        private boolean _restored;
        private boolean _scheduled;

        private Queue(Destination destination, boolean routed)
        {
            _destination = destination;
            _routed = routed;
            // a routed queue hands its messages on at once; only the delivering queue is kept
            _restored = routed || (_persistence == null);
        }

        /**
         * Appends messages; originals are the senders' committables (or null).
         * 
         * @return false if the system is destroyed
         */
        private boolean add(List<Message> messages, List<? extends Committable> originals)
        {
            List<Committable> released = new ArrayList<Committable>();
            synchronized (this)
            {
                if (_destroyed)
                {
                    return false;
                }
                if (!_restored)
                {
                    _restored = true;
                    restore(released);
                }
                for (int i = 0; i < messages.size(); i++)
                {
                    append(messages.get(i), (originals == null) ? null : originals.get(i), released);
                }
                _messageCount.addAndGet(messages.size());
                schedule(0);
            }
            commitAll(released);
            return true;
        }

        /**
         * Puts what the persistence provider stored for the destination ahead of the queue.
         */
        private void restore(List<Committable> released)
        {
            List<Message> messages = new ArrayList<Message>();
            try
            {
                _persistence.load(_destination, messages);
            }
            catch (Throwable t)
            {
                LOGGER.error(_name + ": stored messages could not be loaded", t);
            }
            for (Message message : messages)
            {
                append(message, null, released);
            }
            _messageCount.addAndGet(messages.size());
        }

        private void append(Message message, Committable original, List<Committable> released)
        {
            Entry entry = new Entry(new QueuePageElement<Message>(_lastId.incrementAndGet(), message),
                original);
            if ((_swap == null) || _routed ||
                (_pages.isEmpty() && _tail.isEmpty() && (_head.size() < MEMORY_PAGES * _swap.getSwapPageSize())))
            {
                _head.add(entry);
                return;
            }
            _tail.add(entry);
            if (_tail.size() >= _swap.getSwapPageSize())
            {
                List<QueuePageElement<Message>> page = new ArrayList<QueuePageElement<Message>>();
                for (Entry e : _tail)
                {
                    page.add(e._element);
                }
                try
                {
                    _swap.swapOut(_destination, page);
                }
                catch (Throwable t)
                {
                    // kept in memory; tried again with the next message
                    LOGGER.warn(_name + ": messages could not be swapped out", t);
                    return;
                }
                _pages.add(page.size());
                for (Entry e : _tail)
                {
                    if (e._original != null)
                    {
                        released.add(e._original);
                    }
                }
                _tail.clear();
            }
        }

        /**
         * Reads the oldest page swapped out back to the end of _head.
         */
        private void swapIn()
        {
            int expected = _pages.removeFirst();
            List<QueuePageElement<Message>> page = new ArrayList<QueuePageElement<Message>>();
            try
            {
                _swap.swapIn(_destination, page);
            }
            catch (SerialMessageSwapException e)
            {
                LOGGER.error(_name + ": messages could not be swapped in", e);
            }
            for (QueuePageElement<Message> element : page)
            {
                _head.add(new Entry(element, null));
            }
            _messageCount.addAndGet(page.size() - expected);
        }

        private void schedule(long delay)
        {
            if (_scheduled || _destroyed || !_inFlight.isEmpty() ||
                (_head.isEmpty() && _pages.isEmpty() && _tail.isEmpty()))
            {
                return;
            }
            try
            {
                _executor.schedule(this, delay, TimeUnit.MILLISECONDS);
                _scheduled = true;
            }
            catch (RejectedExecutionException e)
            {
                // destroyed meanwhile; destroy takes the messages
            }
        }

        /**
         * Delivers the next batch.
         */
        public void run()
        {
            List<Delivered> batch = new ArrayList<Delivered>();
            synchronized (this)
            {
                _scheduled = false;
                if (_destroyed || !_inFlight.isEmpty())
                {
                    return;
                }
                while (_head.isEmpty() && !_pages.isEmpty())
                {
                    swapIn();
                }
                if (_head.isEmpty())
                {
                    _head.addAll(_tail);
                    _tail.clear();
                }
                while (!_head.isEmpty() &&
                    ((_maxMessagesPerTransaction <= 0) || (batch.size() < _maxMessagesPerTransaction)))
                {
                    batch.add(new Delivered(this, _head.removeFirst()));
                }
                if (batch.isEmpty())
                {
                    return;
                }
                _inFlight.addAll(batch);
                _anyCommitted = false;
            }
            List<CommittableMessage> messages = new ArrayList<CommittableMessage>(batch);
            try
            {
                if (_routed)
                {
                    _router.routeMessage(_destination, messages);
                }
                else
                {
                    _destination.receive(messages);
                }
            }
            catch (Throwable t)
            {
                LOGGER.error(_name + ": delivery to " + _destination + " failed", t);
                for (Delivered d : batch)
                {
                    d.rollback(t);
                }
            }
        }

        /**
         * Settles a delivered message; the next batch follows once the whole batch is settled.
         */
        private void settle(Delivered delivered, boolean commit, Throwable t)
        {
            boolean dropped = false;
            synchronized (this)
            {
                if (delivered._done)
                {
                    return;
                }
                delivered._done = true;
                _inFlight.remove(delivered);
                if (commit)
                {
                    _anyCommitted = true;
                    _messageCount.decrementAndGet();
                }
                else if (_destroyed && ((_persistence == null) || _routed))
                {
                    // nothing will offer it again (with a persistence provider, drain takes it)
                    dropped = true;
                    _messageCount.decrementAndGet();
                }
                else
                {
                    _rolledBack.add(delivered._entry);
                }
                if (_inFlight.isEmpty())
                {
                    Collections.sort(_rolledBack, BY_ID);
                    _head.addAll(0, _rolledBack);
                    _rolledBack.clear();
                    schedule(_anyCommitted ? 0 : RETRY_DELAY);
                }
            }
            Committable original = delivered._entry._original;
            if (original != null)
            {
                if (commit)
                {
                    original.commit();
                }
                else if (dropped)
                {
                    original.rollback(t);
                }
            }
        }

        /**
         * Takes everything from a destroyed system's queue, oldest first. Messages being delivered
         * are taken too where they will be stored; otherwise they settle as usual.
         */
        private synchronized List<Entry> drain()
        {
            List<Entry> held = new ArrayList<Entry>(_rolledBack);
            _rolledBack.clear();
            if ((_persistence != null) && !_routed)
            {
                for (Delivered d : _inFlight)
                {
                    d._done = true;
                    held.add(d._entry);
                }
                _inFlight.clear();
            }
            while (!_pages.isEmpty())
            {
                swapIn();
            }
            held.addAll(_head);
            held.addAll(_tail);
            _head.clear();
            _tail.clear();
            Collections.sort(held, BY_ID);
            return held;
        }
    }

    private static void commitAll(List<Committable> committables)
    {
        for (Committable c : committables)
        {
            c.commit();
        }
    }
}
