/*
 * Owns three messaging systems and two routed message listeners behind one eagerly created
 * singleton. handleStart first deletes swap files left by an earlier run. It then builds a
 * frontline inbound system that routes through the cluster with InboundRoutableMessage, an inbound
 * system with local persistence and swap providers, and an outbound system that routes with
 * OutboundRoutableMessage and also persists and swaps locally. Routable messages come back here
 * through the factory to find the system to deliver into and the listener to notify. handleStop
 * destroys the systems, after which their getters return null.
 */
package net.rim.wica.ag.services.ms;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.rim.mustang.messaging.CommittableMessage;
import net.rim.mustang.messaging.Destination;
import net.rim.mustang.messaging.MessagingSystem;
import net.rim.mustang.messaging.MessagingSystemConfiguration;
import net.rim.mustang.messaging.MessagingSystemFactory;
import net.rim.wica.ag.base.config.ConfigManagerUtil;
import net.rim.wica.ag.base.file.FileUtil;
import net.rim.wica.ag.base.util.AbstractManagedService;
import net.rim.wica.ag.services.cluster.router.RoutableMessage;

/**
 * MessagingSystemServiceImpl.
 */
class MessagingSystemServiceImpl extends AbstractManagedService implements MessagingSystemService
{
    // the service name
    private static final String SERVICE_NAME = "MessagingSystemService";

    // the singleton instance
    private static final MessagingSystemService SELF = new MessagingSystemServiceImpl();

    // the frontline inbound MessagingSystem instance
    private MessagingSystem _frontlineInboundMessagingSystem;

    // the inbound MessagingSystem instance
    private MessagingSystem _inboundMessagingSystem;

    // the outbound MessagingSystem instance
    private MessagingSystem _outboundMessagingSystem;

    // the inbound RoutedMessageListener instance
    private final AtomicReference<RoutedMessageListener> _inboundRoutedMessageListener = new AtomicReference<RoutedMessageListener>();

    // the outbound RoutedMessageListener instance
    private final AtomicReference<RoutedMessageListener> _outboundRoutedMessageListener = new AtomicReference<RoutedMessageListener>();

    /**
     * Constructor.
     */
    private MessagingSystemServiceImpl()
    {

    }

    /**
     * @return the singleton instance of the service.
     */
    static MessagingSystemService getInstance()
    {
        // SELF is created when the class is initialized, so every caller shares this one instance
        // and its systems.
        return SELF;
    }

    /**
     * Start the service by actually creating the frontline inbound, inbound and outbound MessagingSystems.
     * 
     * @throws Exception
     * @see net.rim.wica.ag.base.util.AbstractManagedService#handleStart()
     */
    @Override
    public void handleStart() throws Exception
    {
        // clear any swapped messages left over from a previous run
        File oldSwap = new File(SerialMessageSwapProviderImpl.SWAP_ROOT);
        // Swap files are removed before any system is created, so pages swapped out by an earlier
        // run are never swapped back in. This relies on both swap providers writing under
        // SWAP_ROOT.
        if (oldSwap.exists())
            FileUtil.recursiveDelete(oldSwap);

        MessagingSystemConfiguration frontlineInConfig = new MessagingSystemConfiguration();
        // The frontline system is limited to one message per transaction. It has a message router
        // but no persistence or swap provider.
        frontlineInConfig.setMaxMessagesPerTransaction(1);
        frontlineInConfig.setMessageRouter(new InboundMessageRouter());


        MessagingSystemConfiguration inConfig = new MessagingSystemConfiguration();
        inConfig.setMaxMessagesPerTransaction(1);
        // The pool size is read from the "inboundTreadPool" property, with 4, 1 and 10 passed to
        // ConfigManagerUtil. Configuration must use that key exactly as spelled.
        int tpSize = ConfigManagerUtil.getPropertyAsInt(MessagingSystemConfiguration.class,
            "inboundTreadPool", 4, 1, 10);
        inConfig.setThreadPoolNumThreads(tpSize);
        inConfig.setSerialMessagePersistenceProvider(new InboundSerialMessagePersistenceProviderImpl());
        inConfig.setSerialMessageSwapProvider(new InboundSerialMessageSwapProviderImpl());

        MessagingSystemConfiguration outConfig = new MessagingSystemConfiguration();
        // Unlike the inbound system, outbound sets no per-transaction limit and gets a router. It
        // also has persistence and swap providers.
        outConfig.setMessageRouter(new OutboundMessageRouter());
        tpSize = ConfigManagerUtil.getPropertyAsInt(MessagingSystemConfiguration.class,
            "outboundTreadPool", 4, 1, 10);
        outConfig.setThreadPoolNumThreads(tpSize);
        outConfig.setSerialMessagePersistenceProvider(new OutboundSerialMessagePersistenceProviderImpl());
        outConfig.setSerialMessageSwapProvider(new OutboundSerialMessageSwapProviderImpl());

        MessagingSystemFactory msf = MessagingSystemFactory.getInstance();

        // Each system is assigned as soon as it is created. handleStop checks every field
        // separately, so it copes with systems that were never created.
        _frontlineInboundMessagingSystem = msf.createMessagingSystem("frontline_in",
            frontlineInConfig);
        _inboundMessagingSystem = msf.createMessagingSystem("in", inConfig);
        _outboundMessagingSystem = msf.createMessagingSystem("out", outConfig);
    }

    /**
     * @throws Exception
     * @see net.rim.wica.ag.base.util.AbstractManagedService#handleStop()
     */
    @Override
    public void handleStop() throws Exception
    {
        // Each system is destroyed and its field cleared on its own, so a stop before start or a
        // second stop skips it. The getters return null afterwards.
        if (_frontlineInboundMessagingSystem != null)
        {
            _frontlineInboundMessagingSystem.destroy();
            _frontlineInboundMessagingSystem = null;
        }
        if (_inboundMessagingSystem != null)
        {
            _inboundMessagingSystem.destroy();
            _inboundMessagingSystem = null;
        }
        if (_outboundMessagingSystem != null)
        {
            _outboundMessagingSystem.destroy();
            _outboundMessagingSystem = null;
        }
    }

    /**
     * @return the service name
     * @see net.rim.wica.ag.base.util.ManagedService#getServiceName()
     */
    @Override
    public String getServiceName()
    {
        return SERVICE_NAME;
    }

    /**
     * @see MessagingSystemService#getFrontlineInboundMessagingSystem()
     */
    public MessagingSystem getFrontlineInboundMessagingSystem()
    {
        return _frontlineInboundMessagingSystem;
    }

    /**
     * @see MessagingSystemService#getInboundMessagingSystem()
     */
    public MessagingSystem getInboundMessagingSystem()
    {
        return _inboundMessagingSystem;
    }

    /**
     * @see MessagingSystemService#getOutboundMessagingSystem()
     */
    public MessagingSystem getOutboundMessagingSystem()
    {
        return _outboundMessagingSystem;
    }

    /**
     * @see net.rim.wica.ag.services.ms.MessagingSystemService#registerInboundRoutedMessageListener(net.rim.wica.ag.services.ms.RoutedMessageListener)
     */
    public void registerInboundRoutedMessageListener(RoutedMessageListener listener)
    {
        // Held in an AtomicReference so a listener set on one thread is seen by the threads that
        // later deliver routed messages. Registering replaces any earlier listener, and
        // registering null removes it, because deliver skips notification on null.
        _inboundRoutedMessageListener.set(listener);
    }

    /**
     * @see net.rim.wica.ag.services.ms.MessagingSystemService#registerOutboundRoutedMessageListener(net.rim.wica.ag.services.ms.RoutedMessageListener)
     */
    public void registerOutboundRoutedMessageListener(RoutedMessageListener listener)
    {
        _outboundRoutedMessageListener.set(listener);
    }

    /**
     * @see net.rim.wica.ag.services.ms.MessagingSystemService#getInboundRoutedMessageListener()
     */
    public RoutedMessageListener getInboundRoutedMessageListener()
    {
        return _inboundRoutedMessageListener.get();
    }

    /**
     * @see net.rim.wica.ag.services.ms.MessagingSystemService#getOutboundRoutedMessageListener()
     */
    public RoutedMessageListener getOutboundRoutedMessageListener()
    {
        return _outboundRoutedMessageListener.get();
    }

    /**
     * Message router that wraps inbound messages in an InboundRoutableMessage.
     */
    private static class InboundMessageRouter extends AbstractMessageRouter
    {
        /**
         * @see net.rim.wica.ag.services.ms.AbstractMessageRouter#getRoutableMessage(net.rim.mustang.messaging.Destination,
         *      java.util.List)
         */
        @Override
        public RoutableMessage getRoutableMessage(Destination destination,
            List<CommittableMessage> messages)
        {
            // The wrapper delivers into the frontline inbound system and notifies the inbound
            // listener.
            return new InboundRoutableMessage(destination, messages);
        }
    }

    /**
     * Message router that wraps outbound messages in an OutboundRoutableMessage.
     */
    private static class OutboundMessageRouter extends AbstractMessageRouter
    {
        /**
         * @see net.rim.wica.ag.services.ms.AbstractMessageRouter#getRoutableMessage(net.rim.mustang.messaging.Destination,
         *      java.util.List)
         */
        @Override
        public RoutableMessage getRoutableMessage(Destination destination,
            List<CommittableMessage> messages)
        {
            // The wrapper delivers into the outbound system and notifies the outbound listener.
            return new OutboundRoutableMessage(destination, messages);
        }
    }
}
