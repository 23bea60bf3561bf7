/*
 * Registers two devices through HandshakeV2Handler, each advertising security version 2, and then
 * acts as a device end to build secured transport messages. DeviceEnd supplies the registration
 * key, sequence numbers and versions to SecureMessageFactory, which secures a lifecycle status
 * message for the server. The tests pass those bytes to MessageFactory.createMessageFromDevice and
 * expect a MessageException caused by SecureMessageException in three cases: a byte is altered,
 * the message is MACed with another device's key, or it is replayed. The provider and both devices
 * are static and shared by the tests, as is _device's sequence counter, so each secure() call uses
 * a new number.
 */
package net.rim.wica.ag.services.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import net.rim.wica.ag.InProcessServices;
import net.rim.wica.ag.base.util.ManagedService;
import net.rim.wica.ag.services.admin.AdminServiceFactory;
import net.rim.wica.ag.services.application.ApplicationServiceFactory;
import net.rim.wica.ag.services.cache.CacheServiceFactory;
import net.rim.wica.ag.services.cluster.ClusterServiceFactory;
import net.rim.wica.ag.services.cs.CSConfigServiceFactory;
import net.rim.wica.ag.services.device.registration.HandshakeV2Handler;
import net.rim.wica.ag.services.lifecycle.LifecycleServiceFactory;
import net.rim.wica.ag.services.listener.ListenerServiceFactory;
import net.rim.wica.ag.services.provisioning.ProvisioningFactory;
import net.rim.wica.ag.services.security.SecurityServiceFactory;
import net.rim.wica.ag.services.versioning.VersioningServiceFactory;
import net.rim.wica.transport.VersionProvider;
import net.rim.wica.transport.handshake.HandshakeMessageFactory;
import net.rim.wica.transport.handshake.RegisterV1_1;
import net.rim.wica.transport.internal.message.TransportMessageV3_0;
import net.rim.wica.transport.security.Key;
import net.rim.wica.transport.security.KeyProvider;
import net.rim.wica.transport.security.KeyType;
import net.rim.wica.transport.security.SecureMessageException;
import net.rim.wica.transport.security.SecureMessageFactory;
import net.rim.wica.transport.security.SecureMessageHandler;
import net.rim.wica.transport.security.SecureMessageV1;
import net.rim.wica.transport.security.SecurityProvider;
import net.rim.wica.transport.security.SequenceProvider;
import net.rim.wica.versioning.DeviceFeatureVersion;
import net.rim.wica.versioning.DeviceVersions;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server takes a message from a device only as the device secured it: with the device's
 * registration key (security version 2) and a sequence number it has not taken before.
 */
public class MessageFromDeviceSecurityTest
{
    /**
     * Unlike the handshake test, MessageFactory is started here because the tests read device
     * messages through it.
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
        LifecycleServiceFactory.createLifecycleService(),
        ProvisioningFactory.createProvisioningService(),
        VersioningServiceFactory.getInstance(),
    };

    private static SecurityProvider _sp;
    private static DeviceEnd _device;
    private static DeviceEnd _other;

    @BeforeClass
    public static void start() throws Exception
    {
        InProcessServices.start(SERVICES);
        _sp = SecurityServiceFactory.getInstance().createSecurityProvider();
        // Two devices are registered so that one device's key can be used under the other device's
        // id.
        _device = register();
        _other = register();
    }

    @AfterClass
    public static void stop() throws Exception
    {
        InProcessServices.stop(SERVICES);
    }

    @Test
    public void messageNotMacedWithTheSendersRegistrationKeyIsRefused() throws Exception
    {
        // The genuine message is built first, and the refused copies are made from it.
        byte[] genuine = _device.secure();
        byte[] tampered = genuine.clone();
        tampered[tampered.length - 23] ^= 1;  // the last byte of the encrypted payload, before the MAC
        assertRefused(tampered);
        // under the device's id, but with the other device's key
        assertRefused(new DeviceEnd(_device._id, _other._rk).secure());

        // the refused copies took nothing from the genuine message
        assertEquals(_device._id, MessageFactory.createMessageFromDevice(genuine)[0].getDeviceAddress().getDevice());
    }

    @Test
    public void replayedMessageIsRefused() throws Exception
    {
        byte[] message = _device.secure();
        // The first read takes the message, and its id reads back as the sender's.
        assertEquals(_device._id, MessageFactory.createMessageFromDevice(message)[0].getDeviceAddress().getDevice());
        // The identical bytes, with the sequence number already taken, must now be refused.
        assertRefused(message);
    }

    private static void assertRefused(byte[] message)
    {
        try
        {
            MessageFactory.createMessageFromDevice(message);
            fail("a message not secured by its sender was taken");
        }
        catch (MessageException e)
        {
            // Requiring SecureMessageException as the cause keeps a refusal for any other reason
            // from passing.
            assertTrue(e.getCause() instanceof SecureMessageException);
        }
    }

    /**
     * Registers a new device through the handshake, with a new registration key.
     */
    private static DeviceEnd register() throws Exception
    {
        SecureRandom random = new SecureRandom();
        String pin = Integer.toHexString(0x20000000 + random.nextInt(0x0fffffff)).toUpperCase();
        byte[] rk = new byte[16];
        random.nextBytes(rk);
        List<DeviceFeatureVersion.Handler> features = new ArrayList<DeviceFeatureVersion.Handler>();
        // Security is advertised as exactly version 2, the version getSecurityVersion reports for
        // the device end.
        features.add(new DeviceFeatureVersion.MinMaxVersionHandler("Security", 2, 2));
        features.add(new DeviceFeatureVersion.MinMaxVersionHandler("Transport", 3, 3));
        features.add(new DeviceFeatureVersion.MinMaxVersionHandler("System", 1, 4));
        RegisterV1_1 register = new RegisterV1_1(_sp, 2);
        register.setPIN(pin);
        register.setDeviceVersion(2);
        register.setReVersion("4.2.0");
        register.setDeviceVersions(new DeviceVersions(features).serialize());
        register.setNonce(new byte[8]);
        register.setRK(rk);
        register.setResetKey(new byte[16]);
        register.secure(new Key(SecurityServiceFactory.getInstance().createServerKeyPairService().getPublicKey(), KeyType.RSA));
        new HandshakeV2Handler(new HandshakeMessageFactory(_sp, 1, 2), "127.0.0.1").handleRegister(
            new RegisterV1_1(register.serialize(), _sp));
        // The device id is looked up by PIN after the handshake, and the raw bytes become the AES
        // key the device end secures with.
        return new DeviceEnd(LifecycleServiceFactory.createLifecycleService().getDeviceID(pin), _sp.decodeKey(KeyType.AES, rk));
    }

    /**
     * The device's end of the transport security: its registration key and the sequence numbers of
     * the messages it sends.
     */
    private static class DeviceEnd implements KeyProvider, SequenceProvider, VersionProvider
    {
        final long _id;
        final Key _rk;
        /**
         * The counter starts at 0 and next pre-increments it, so one DeviceEnd numbers its
         * messages 1, 2, 3, and so on.
         */
        private int _sequence;

        DeviceEnd(long id, Key rk)
        {
            _id = id;
            _rk = rk;
        }

        /**
         * @return a lifecycle status message to the system messages wiclet, secured (encrypted and
         *         MACed) as the device sends it
         */
        byte[] secure() throws Exception
        {
            TransportMessageV3_0 message = new TransportMessageV3_0(-1);
            message.getCommonHeader().setSenderId(_id);
            message.getCommonHeader().setWicletId(0);
            message.getMessageHeader().setMessageCode(132);
            // A one-element array lets the anonymous handler pass the secured message back to this
            // method.
            final SecureMessageV1[] secure = new SecureMessageV1[1];
            long serverId = AdminServiceFactory.createAdminService().getID();
            // This DeviceEnd serves as the key, sequence and version provider, and the handler
            // receives the secured message.
            new SecureMessageFactory(this, this, _sp, this).handleUnsecureMessage(message.serialize(), _id, serverId,
                new SecureMessageHandler() {
                    public void handleMessage(SecureMessageV1 m)
                    {
                        secure[0] = m;
                    }
                });
            // This relies on handleUnsecureMessage having called the handler before it returned,
            // so that secure[0] is set.
            secure[0].secure(1);
            return secure[0].getPayload();
        }

        /**
         * The same key is returned for any id asked for.
         */
        public Key getPrimaryRegistrationKey(long id)
        {
            return _rk;
        }

        public int next(long id)
        {
            return ++_sequence;
        }

        public int getSecurityVersion(long id)
        {
            return 2;
        }

        public int getTransportMessageVersion(long id)
        {
            return 3;
        }

        /**
         * Returns null; the messages built here use the primary registration key.
         */
        public Key getPrivateKey()
        {
            return null;
        }

        public Key getRemotePublicKey(long id)
        {
            return null;
        }

        public Key getSecondaryRegistrationKey(long id)
        {
            return null;
        }

        public Key getResetKey(long id)
        {
            return null;
        }

        /**
         * The device end accepts every sequence number, so the replay check exercised here is the
         * server's.
         */
        public boolean verify(int sequence, long id)
        {
            return true;
        }
    }
}
