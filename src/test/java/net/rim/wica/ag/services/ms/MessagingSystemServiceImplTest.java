/*
 * Starts the listed services in the given order before the tests and stops them afterwards, then
 * drives the messaging systems along two paths. One feeds a connector message to
 * InboundConnectorHandler and waits for it to be acked and routed to the device's
 * InboundCompactMessageDestination. The other hands a message to the inbound system, stops the
 * service so that the persistence provider stores it in INBOUND_TEMP_QUEUE, restarts, and checks
 * that it is delivered ahead of a newer message and gone from the table. Both tests clear their
 * database rows first so a rerun starts from the same state. The nested classes record the settle,
 * commit and delivery outcomes that the assertions read.
 */
package net.rim.wica.ag.services.ms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.namespace.QName;

import net.rim.mustang.messaging.CommittableMessage;
import net.rim.mustang.messaging.Destination;
import net.rim.mustang.messaging.Message;
import net.rim.wica.ag.InProcessServices;
import net.rim.wica.ag.base.jdbc.JdbcManager;
import net.rim.wica.ag.base.util.ManagedService;
import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.application.ApplicationServiceFactory;
import net.rim.wica.ag.services.application.OperationMapping;
import net.rim.wica.ag.services.application.WicletMapping;
import net.rim.wica.ag.services.application.depot.MappingDepot;
import net.rim.wica.ag.services.cache.CacheServiceFactory;
import net.rim.wica.ag.services.cluster.ClusterServiceFactory;
import net.rim.wica.ag.services.cluster.assignment.Assignment;
import net.rim.wica.ag.services.cs.CSConfigServiceFactory;
import net.rim.wica.ag.services.device.connector.DeviceConnectorMessage;
import net.rim.wica.ag.services.listener.ListenerServiceFactory;
import net.rim.wica.ag.services.message.DeviceAddress;
import net.rim.wica.ag.services.message.MessageFactory;
import net.rim.wica.ag.services.message.MessageFromDevice;
import net.rim.wica.ag.services.processor2.BackendDestination;
import net.rim.wica.ag.services.processor2.InboundCompactMessageDestination;
import net.rim.wica.ag.services.processor2.InboundConnectorHandler;
import net.rim.wica.ag.services.security.SecurityServiceFactory;
import net.rim.wica.transport.internal.message.TransportMessageV3_0;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The messaging systems as the server starts them, with the services (in ServiceMgr's order) that
 * the inbound path and the persistence providers use.
 */
public class MessagingSystemServiceImplTest
{
    /**
     * The connector test uses DEVICE and the persistence test uses DEVICE + 1, so the two tests
     * never touch each other's assignment or queue rows.
     */
    private static final long DEVICE = 77001;
    private static final long WICLET = 77016;
    /**
     * Serves both as the message code of each device message and as the request code of the stored
     * operation mapping, so a restored message maps back to that operation.
     */
    private static final int OPERATION = 300;

    /**
     * The array is built when the class loads, and the same array goes to start and to stop, so
     * both calls use the same service instances in the same order.
     */
    private static final ManagedService[] SERVICES = {
        AdminServiceFactory.createAdminService(),
        ListenerServiceFactory.getListenerService(),
        SecurityServiceFactory.getInstance(),
        ClusterServiceFactory.createClusterService(),
        CacheServiceFactory.getInstance().createCacheService(),
        MessageFactory.getInstance(),
        CSConfigServiceFactory.createCSConfigService(),
        ApplicationServiceFactory.createApplicationService(),
        MessagingSystemServiceFactory.createMessagingSystemService(),
    };

    @BeforeClass
    public static void start() throws Exception
    {
        InProcessServices.start(SERVICES);
    }

    @AfterClass
    public static void stop() throws Exception
    {
        InProcessServices.stop(SERVICES);
    }

    /**
     * A message from the device connector goes through the frontline system and the cluster
     * router to its InboundCompactMessageDestination, which settles it (an unreadable bundle is
     * logged and committed, which acks the connector message).
     */
    @Test
    public void messageFromConnectorReachesItsDestination() throws Exception
    {
        // A holder that the anonymous listener can set, because an inner class cannot assign a
        // local variable; it is read only after the connector message has settled.
        final AtomicReference<Destination> routedTo = new AtomicReference<Destination>();
        MessagingSystemService mss = MessagingSystemServiceFactory.createMessagingSystemService();
        mss.registerInboundRoutedMessageListener(new RoutedMessageListener()
        {
            public void notify(Destination destination, Message message)
            {
                routedTo.set(destination);
            }
        });
        // the device is assigned afresh, to this node
        deleteRows("ASSIGNMENT", DEVICE);
        // The payload is the unreadable bundle that the method comment describes.
        ConnectorMessage dcm = new ConnectorMessage(DEVICE, new byte[] {1, 2, 3});

        new InboundConnectorHandler().receiveMessage(dcm);

        // Both ack and nack count the latch down, so this wait ends on either outcome and fails
        // only if the message is still unsettled after 10 seconds; the next assertion tells ack
        // apart from nack.
        assertTrue(dcm._settled.await(10, TimeUnit.SECONDS));
        assertTrue(dcm._acked);
        // Relies on equals of InboundCompactMessageDestination matching a fresh instance built for
        // the same device.
        assertEquals(new InboundCompactMessageDestination(DEVICE), routedTo.get());
    }

    /**
     * A message the inbound system still holds when the service stops is stored by the inbound
     * persistence provider, and comes back ahead of the next message when the restarted system
     * next serves its destination.
     */
    @Test
    public void persistedMessageIsRestoredAfterRestart() throws Exception
    {
        MessagingSystemService mss = MessagingSystemServiceFactory.createMessagingSystemService();
        DeviceAddress address = new DeviceAddress(DEVICE + 1, WICLET);
        // messages are stored only for a device assigned to this node
        deleteRows("ASSIGNMENT", address.getDevice());
        // A queue row left over from an earlier run would break the stored count of exactly one
        // that is checked after stop.
        deleteRows("INBOUND_TEMP_QUEUE", address.getDevice());
        Assignment assignment = ClusterServiceFactory.createClusterService().getAssignment();
        // The assignment is looked up with true and the result is passed straight to
        // returnAssignment.
        assignment.returnAssignment(assignment.lookupAssignment(address.getDevice(), true));
        // a restored message is mapped again to its wiclet's operation
        MappingDepot depot = new MappingDepot();
        // The mapping is stored only when the wiclet has none yet, so reruns reuse the one already
        // in the depot.
        if (!depot.mappingForWicletIdExists(WICLET))
        {
            OperationMapping operation = new OperationMapping();
            operation.setOperationName(new QName("urn:test", "op"));
            operation.setRequestMessageCode(OPERATION);
            WicletMapping mapping = new WicletMapping(WICLET);
            // The operation is keyed by the message code written as a string, "300".
            mapping.setOperationMappings(Collections.singletonMap(String.valueOf(OPERATION), operation));
            depot.storeWicletMapping(mapping);
        }
        Held first = new Held(deviceMessage(address, 1));

        // Holding neither commits nor rolls back what it receives, so this message is still held
        // by the inbound system when stop is called.
        mss.getInboundMessagingSystem().send(new Holding(address), Collections.<CommittableMessage>singletonList(first));
        mss.stop();

        // After stop, the sender's committable has been committed, and exactly one row for this
        // device and wiclet has been stored.
        assertTrue(first._committed);
        assertEquals(1, storedRows(address));

        // Sending message 2 after the restart makes the system serve this destination again, and
        // that is when the stored message is restored.
        mss.start();
        Holding destination = new Holding(address);
        mss.getInboundMessagingSystem().send(destination,
            Collections.<CommittableMessage>singletonList(new Held(deviceMessage(address, 2))));

        // poll gives null after 10 seconds, so a lost delivery fails here instead of hanging.
        // Getting id 1 first shows that the restored message came ahead of message 2.
        assertEquals(Long.valueOf(1), destination._received.poll(10, TimeUnit.SECONDS));
        // The stored row has to be gone once the message is restored.
        assertEquals(0, storedRows(address));
    }

    /** A device message as MessageFactory reads it from a version 3 transport message. */
    private static MessageFromDevice deviceMessage(DeviceAddress address, long id) throws Exception
    {
        TransportMessageV3_0 tm = new TransportMessageV3_0(-1);
        tm.getCommonHeader().setSenderId(address.getDevice());
        tm.getCommonHeader().setWicletId(address.getWiclet());
        tm.getMessageHeader().setMessageCode(OPERATION);
        // The sender id, wiclet id and message code set above are what MessageFactory reads back
        // from the serialized bytes.
        MessageFromDevice mfd = new MessageFromDevice(MessageFactory.createTransportMessageFromDevice(tm.serialize()));
        // Holding reports this id, and that is how the assertions tell the restored message (1)
        // from the new one (2).
        mfd.setMessageID(id);
        mfd.setDeviceAddress(address);
        mfd.setTimeToLive(60000);
        return mfd;
    }

    private static int storedRows(DeviceAddress address) throws Exception
    {
        Connection c = JdbcManager.getInstance().getConnection();
        try
        {
            PreparedStatement ps = c.prepareStatement(
                "SELECT COUNT(*) FROM INBOUND_TEMP_QUEUE WHERE DEVICE_ID = ? AND WICLET_ID = ?");
            ps.setLong(1, address.getDevice());
            ps.setLong(2, address.getWiclet());
            ResultSet rs = ps.executeQuery();
            // COUNT(*) always returns exactly one row, so next is called without checking its
            // result.
            rs.next();
            return rs.getInt(1);
        }
        finally
        {
            c.close();
        }
    }

    private static void deleteRows(String table, long device) throws Exception
    {
        Connection c = JdbcManager.getInstance().getConnection();
        try
        {
            // A table name cannot be bound as a JDBC parameter, so it is joined into the SQL text
            // while the device id is bound.
            PreparedStatement ps = c.prepareStatement("DELETE FROM " + table + " WHERE DEVICE_ID = ?");
            ps.setLong(1, device);
            ps.execute();
        }
        finally
        {
            c.close();
        }
    }

    /** A backend destination that keeps the messages it is handed, unsettled, and notes their ids. */
    private static class Holding extends BackendDestination
    {
        /**
         * A blocking queue, so that the test can wait with a timeout for a delivery that happens
         * inside the messaging system.
         */
        private final BlockingQueue<Long> _received = new LinkedBlockingQueue<Long>();

        Holding(DeviceAddress address)
        {
            super(address);
        }

        public void receive(List<CommittableMessage> messages)
        {
            for (CommittableMessage message : messages)
            {
                // Each message must wrap a MessageFromDevice; deviceMessage builds every one this
                // test sends.
                _received.add(((MessageFromDevice) message.getMessage()).getMessageID());
            }
        }
    }

    /** A sender's committable that records its outcome. */
    private static class Held extends CommittableMessage
    {
        /**
         * volatile so that a commit made inside the messaging system is visible to the test's
         * assertion.
         */
        private volatile boolean _committed;

        Held(MessageFromDevice message)
        {
            super(message);
        }

        public void commit()
        {
            _committed = true;
        }

        /**
         * Rollbacks are not recorded, so a rolled-back message leaves _committed false and fails
         * the commit assertion.
         */
        public void rollback(Throwable t)
        {
        }
    }

    /** A message as the connection service listener hands it on. */
    private static class ConnectorMessage implements DeviceConnectorMessage
    {
        private final long _deviceID;
        private final byte[] _payload;
        /**
         * Counted down once by either ack or nack, which lets the test wait for whichever settles
         * the message.
         */
        private final CountDownLatch _settled = new CountDownLatch(1);
        /**
         * volatile for the same reason as the latch: it may be set by the handler and read by the
         * test thread.
         */
        private volatile boolean _acked;

        ConnectorMessage(long deviceID, byte[] payload)
        {
            _deviceID = deviceID;
            _payload = payload;
        }

        public void ack()
        {
            _acked = true;
            _settled.countDown();
        }

        public void nack(Throwable th)
        {
            _settled.countDown();
        }

        public long getDeviceID()
        {
            return _deviceID;
        }

        public byte[] getPayload()
        {
            return _payload;
        }

        public String getTargetAddress()
        {
            // Reports the loopback address as the target, since everything here runs in one
            // process.
            return "127.0.0.1";
        }

        public String getUsername()
        {
            return null;
        }

        public String getPassword()
        {
            return null;
        }
    }
}
