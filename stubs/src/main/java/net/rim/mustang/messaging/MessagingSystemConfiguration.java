/*
 * Stands in for the outside messaging library (net.rim.mustang), which cannot be had: a small
 * working replacement written from its callers in this project.
 */
package net.rim.mustang.messaging;

import net.rim.mustang.messaging.serial.SerialMessagePersistenceProvider;
import net.rim.mustang.messaging.serial.SerialMessageSwapProvider;

/**
 * Settings of one messaging system.
 */
public class MessagingSystemConfiguration
{
    // largest batch handed to a destination at once; 0 for no limit
    private int _maxMessagesPerTransaction;
    private int _threadPoolNumThreads = 4;
    private MessageRouter _messageRouter;
    private SerialMessagePersistenceProvider _persistenceProvider;
    private SerialMessageSwapProvider _swapProvider;

    public void setMaxMessagesPerTransaction(int max)
    {
        _maxMessagesPerTransaction = max;
    }

    public void setThreadPoolNumThreads(int numThreads)
    {
        _threadPoolNumThreads = numThreads;
    }

    public void setMessageRouter(MessageRouter router)
    {
        _messageRouter = router;
    }

    public void setSerialMessagePersistenceProvider(SerialMessagePersistenceProvider provider)
    {
        _persistenceProvider = provider;
    }

    public void setSerialMessageSwapProvider(SerialMessageSwapProvider provider)
    {
        _swapProvider = provider;
    }

    int getMaxMessagesPerTransaction()
    {
        return _maxMessagesPerTransaction;
    }

    int getThreadPoolNumThreads()
    {
        return _threadPoolNumThreads;
    }

    MessageRouter getMessageRouter()
    {
        return _messageRouter;
    }

    SerialMessagePersistenceProvider getSerialMessagePersistenceProvider()
    {
        return _persistenceProvider;
    }

    SerialMessageSwapProvider getSerialMessageSwapProvider()
    {
        return _swapProvider;
    }
}
